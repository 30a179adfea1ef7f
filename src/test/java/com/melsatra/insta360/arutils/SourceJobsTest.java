/*
 * Checks how SourceFactory builds the sources of a work from files MediaFiles creates. Video
 * properties come from the mp4 boxes, image properties from EXIF and XMP, and the offset from
 * extra data written with ARObject. Content URIs are served by a test provider, and MetaUtil's
 * frame-rate checks plus ExifTools' write, read and copy are covered as well. The error tests pin
 * which inputs give null and which give an empty source.
 */
package com.melsatra.insta360.arutils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.MediaFiles;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.MetaUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sources of a work: type, layout, size, timing, camera and lens offset read
 * from files the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void videoPropertiesComeFromTheMp4Boxes() throws Exception {
        // The size, duration, frame rate, bitrate, make, model, comment and creation time asserted
        // below are the values MediaFiles.mp4 writes into the boxes.
        File mp4 = MediaFiles.mp4(tmp.getRoot(), "VID_2.mp4", 3840, 1920);
        VideoSource source = (VideoSource) SourceFactory.create(context, mp4.getAbsolutePath());
        assertEquals(SOURCE_TYPE.VIDEO, source.getType());
        assertEquals(3840, source.getWidth());
        assertEquals(1920, source.getHeight());
        assertEquals(2, source.getDuration());
        assertEquals(30.0, source.getFps(), 1e-9);
        assertEquals(32000, source.getBitrate());
        assertEquals("Melsatra", source.getMake());
        assertEquals("M1", source.getModel());
        assertEquals("stereo", source.getComment());
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        // The time is formatted in the machine's default zone, so the expected string is built the
        // same way rather than written out, which keeps the test independent of the zone.
        assertEquals(format.format(new Date(1502551812000L)), source.getCreateTime());
        assertEquals(MODEL_TYPE.SPHERICAL_LEFT_RIGHT, source.getModelType());
        // no extra data in the file: the offset comes from its XMP
        assertTrue(source.hasOffset());
        assertEquals(MediaFiles.OFFSET, source.getOffset());

        // the same file as USBWork sees it
        MediaFiles.DirProvider.dir = tmp.getRoot();
        // This authority has to match the host of the URI parsed next.
        Robolectric.setupContentProvider(MediaFiles.DirProvider.class, "com.melsatra.test.media");
        // The same file read through a stream must report the same type, width and duration as the
        // path-based source.
        ISource viaUri = SourceFactory.create(context, Uri.parse("content://com.melsatra.test.media/VID_2.mp4"));
        assertEquals(SOURCE_TYPE.VIDEO, viaUri.getType());
        assertEquals(3840, viaUri.getWidth());
        assertEquals(2, ((VideoSource) viaUri).getDuration());
    }

    @Test
    public void imagePropertiesComeFromExifAndXmp() throws Exception {
        // The .insp extension is still read as an image.
        File jpg = MediaFiles.jpeg(tmp.getRoot(), "IMG_1.insp", 512, 256);
        ExifInterface exif = new ExifInterface(jpg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Melsatra");
        exif.setAttribute(ExifInterface.TAG_MODEL, "M1");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2017:08:12 15:30:12");
        // The GPano ProjectionType attribute is what the source reports as its projection type,
        // and here it goes with the mono spherical layout.
        exif.setAttribute(ExifInterface.TAG_XMP, "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF><rdf:Description "
                + "xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\" GPano:ProjectionType=\"equirectangular\"/>"
                + "</rdf:RDF></x:xmpmeta>");
        // Writes the edited tags back into the file; without this the source would read the JPEG
        // as MediaFiles made it.
        exif.saveAttributes();

        ImageSource source = (ImageSource) SourceFactory.create(context, jpg.getAbsolutePath());
        assertEquals(SOURCE_TYPE.IMAGE, source.getType());
        assertEquals(512, source.getWidth());
        assertEquals(256, source.getHeight());
        assertEquals("Melsatra", source.getMake());
        assertEquals("2017:08:12 15:30:12", source.getCreateTime());
        assertEquals("equirectangular", source.getProjectionType());
        assertEquals(MODEL_TYPE.SPHERICAL_MONO, source.getModelType());
        // Neither extra data nor an XMP offset is present, so no offset is reported until the
        // caller supplies one.
        assertFalse(source.hasOffset());
        // an offset given by the caller (BatchTaskImp.createSource) is used
        source.updateOffset(MediaFiles.OFFSET);
        assertTrue(source.hasOffset());
        assertEquals(MediaFiles.OFFSET, source.getOffset());
        // The texture built from the supplied offset describes two lenses.
        assertEquals(2, source.getTextureVO().getLenses().size());
    }

    /** The file's own extra data wins over its XMP; MetaUtil's checks read it. */
    @Test
    public void extraDataOffsetAndFrameRateChecks() throws Exception {
        File mp4 = MediaFiles.mp4(tmp.getRoot(), "VID_120.insv", 2048, 512);
        // The offset string is compared verbatim, so the source must pass the extra-data value
        // through unchanged.
        String offset = "1_1000.000_250.000_240.000_0.000_0.000_0.000";
        // Only metadata is written, with a frame rate of 120 and no samples.
        ARObject.write(context, mp4.getAbsolutePath(), ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder()
                .camera_type("Insta360 ONE").frame_rate(120).offset(offset).build()), null, null, ARObject.FORMAT_ONE);
        ISource source = SourceFactory.create(context, mp4.getAbsolutePath());
        assertEquals(offset, source.getOffset());
        // MetaUtil reads the camera type and the frame rate from the extra data: 120 makes the 120
        // fps check true and the 60 fps check false.
        assertTrue(MetaUtil.isVideoOfOne(context, mp4.getAbsolutePath()));
        assertTrue(MetaUtil.is120fpsVideo(context, mp4.getAbsolutePath()));
        assertFalse(MetaUtil.is60fpsVideo(context, mp4.getAbsolutePath()));

        // no frame rate in the metadata: the file's 30 fps is used
        File plain = MediaFiles.mp4(tmp.getRoot(), "VID_30.mp4", 1920, 960);
        assertFalse(MetaUtil.is60fpsVideo(context, plain.getAbsolutePath()));
        assertFalse(MetaUtil.is120fpsVideo(context, plain.getAbsolutePath()));
    }

    /** LocalWork.saveExif and the EXIF copy of an export (BatchTaskImp.applyExtraInfo). */
    @Test
    public void exifTimeAndPlaceAreWrittenAndCopied() throws Exception {
        // The shot receives the tags and the export receives the copy; their different sizes show
        // that only metadata moves between them.
        File shot = MediaFiles.jpeg(tmp.getRoot(), "shot.jpg", 128, 64);
        File export = MediaFiles.jpeg(tmp.getRoot(), "export.jpg", 256, 128);
        // The date is parsed in the default zone, and reading it back formats it in the same zone,
        // so the string round-trips.
        long date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2018:01:02 03:04:05").getTime();
        assertTrue(ExifTools.saveExifInfoToFile(shot.getAbsolutePath(), 22.5, -113.25, 12, date));
        String info = ExifTools.getExifInfoFromFile(shot.getAbsolutePath());
        // The whole dump is passed as the failure message, so a mismatch shows everything that was
        // read.
        assertTrue(info, info.contains("DateTimeOriginal:2018:01:02 03:04:05"));
        assertTrue(info, info.contains("Latitude:22.5 Longitude:-113.25"));

        // After the copy, the export reports the shot's capture time while keeping its own 256 px
        // width.
        assertTrue(ExifTools.copyExifFromOtherFile(shot.getAbsolutePath(), export.getAbsolutePath()));
        ImageSource copy = (ImageSource) SourceFactory.create(context, export.getAbsolutePath());
        assertEquals("2018:01:02 03:04:05", copy.getCreateTime());
        assertEquals(256, copy.getWidth());
    }

    /** Error paths: an unknown kind of path gives no source, a missing file a source with nothing. */
    @Test
    public void unknownTypeAndMissingFile() {
        // A path with an extension the factory does not know yields null rather than a source.
        assertNull(SourceFactory.create(context, "/sdcard/notes.txt"));
        // A content URI without a known file extension yields null even when an offset is given.
        assertNull(SourceFactory.create(context, Uri.parse("content://com.melsatra.test.media/document/42"),
                MediaFiles.OFFSET, null));

        // A missing file still yields a VideoSource, but with zero size and duration, no offset
        // and the normal layout.
        VideoSource missing = (VideoSource) SourceFactory.create(context, new File(tmp.getRoot(), "gone.mp4").getAbsolutePath());
        assertEquals(0, missing.getWidth());
        assertEquals(0, missing.getDuration());
        assertFalse(missing.hasOffset());
        assertEquals(MODEL_TYPE.NORMAL, missing.getModelType());
        // The frame-rate check on a missing file returns false instead of failing.
        assertFalse(MetaUtil.is60fpsVideo(context, new File(tmp.getRoot(), "gone.mp4").getAbsolutePath()));
    }

    /** An asset whose name has no known extension, given an offset but no type: no source. */
    @Test
    public void assetOfUnknownTypeWithOffset() {
        // Both an asset with an unknown extension and a bare resource id, given with no type,
        // yield null.
        assertNull(SourceFactory.createSourceFromAsset("intro.dat", MediaFiles.OFFSET, null));
        assertNull(SourceFactory.createSourceFromResource(42, MediaFiles.OFFSET, null));
    }
}
