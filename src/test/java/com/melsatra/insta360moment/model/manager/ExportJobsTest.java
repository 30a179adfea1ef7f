/*
 * Runs AirExportManager.startExport end to end under Robolectric, with ShadowNativeBridge
 * replacing the native editor calls, and checks the files it writes and the events it posts on the
 * default EventBus. The three @Subscribe methods collect result, progress and size events into
 * lists, and awaitResult polls those lists for the result that carries a given event id. setUp
 * clears the manager's static mInstance and registers this test with the bus, and tearDown undoes
 * both, so each test starts with a new manager. Photo sources are checked for pixel size, EXIF,
 * XMP text and extra data. Video sources are checked for progress, size and output bytes, and
 * there are tests for two jobs at once, an existing target, an unreadable source, stopExport and a
 * gyro-stabilised frame.
 */
package com.melsatra.insta360moment.model.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.melsatra.arcompose.BatchTask;
import com.melsatra.arveditor.strategy.ShadowNativeBridge;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.MediaFiles;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360moment.event.AirExportFileSizeChangedEvent;
import com.melsatra.insta360moment.event.AirExportProgressEvent;
import com.melsatra.insta360moment.event.AirExportResultEvent;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Matrix4;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * AirExportManager.startExport as the share flow calls it, through
 * ExportManager, the export queue, BatchTaskImp (images) and the editor strategies (videos).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class, instrumentedPackages = "com.melsatra.arveditor")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ExportJobsTest {
    /**
     * Copy-on-write lists, so the polling in awaitResult can iterate them while subscriber calls
     * are still adding events.
     */
    private final List<AirExportResultEvent> mResults = new CopyOnWriteArrayList<>();
    private final List<AirExportProgressEvent> mProgress = new CopyOnWriteArrayList<>();
    private final List<AirExportFileSizeChangedEvent> mSizes = new CopyOnWriteArrayList<>();
    private File mOriginal;
    private File mProcessed;

    /**
     * Called only while this test is registered, which is from the end of setUp until tearDown.
     */
    @Subscribe
    public void onResult(AirExportResultEvent event) {
        mResults.add(event);
    }

    @Subscribe
    public void onProgress(AirExportProgressEvent event) {
        mProgress.add(event);
    }

    @Subscribe
    public void onSize(AirExportFileSizeChangedEvent event) {
        mSizes.add(event);
    }

    @Before
    public void setUp() {
        // Storage access is granted before the folders below are requested.
        GalleryTestSupport.grantStorage();
        // as on a device: a file that is no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Nulling the singleton field means the first getInstance call in the test builds a new
        // manager with no queue left over from an earlier test.
        ReflectionHelpers.setStaticField(AirExportManager.class, "mInstance", null);
        mOriginal = GalleryTestSupport.storage("galleryOriginal");
        mProcessed = GalleryTestSupport.storage("galleryProcessed");
        // Registered last, after the folders exist, so every event from the test's own exports is
        // collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops later tests from delivering events into this instance's lists, and
        // the singleton is cleared again after the test.
        EventBus.getDefault().unregister(this);
        ReflectionHelpers.setStaticField(AirExportManager.class, "mInstance", null);
        GalleryTestSupport.reset();
    }

    /**
     * Every job built here is a PANO export with an identity pre-matrix and the original style
     * filter. Callers change mExportType for the unpanoramic case. The tests pass type 100 for
     * photo sources and 102 for video sources. Make, model and create time are the values that
     * photoExportWritesJpegWithMetadata reads back from the output.
     */
    private static ExportParams params(File source, File target, int type, int w, int h) {
        ExportParams p = new ExportParams();
        p.mSourcePath = source.getAbsolutePath();
        p.mTargetPath = target.getAbsolutePath();
        p.mExportType = ExportParams.ExportType.PANO;
        p.mType = type;
        p.mWidth = w;
        p.mHeight = h;
        p.mPreMatrix = new Matrix4();
        p.mStyleFilter = StyleFilterOriginal.getInstance();
        p.mMake = "Insta360";
        p.mModel = "OneAndroid.Test";
        p.mCreateTime = "2017:08:12 15:30:12";
        return p;
    }

    /**
     * A 2:1 photo with extra data (serial number) written by ARObject.write.
     */
    private File panoJpeg(String name) throws Exception {
        // 256 by 128 pixels gives the 2:1 shape the Javadoc above refers to.
        File file = MediaFiles.jpeg(mOriginal, name, 256, 128);
        byte[] meta = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().serial_number("SN123")
                .camera_type("Insta360 ONE").file_type("photo").build());
        // Only the metadata slot is filled, and the two other data arguments are null.
        ARObject.write(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), meta, null, null, ARObject.FORMAT_ONE);
        return file;
    }

    /**
     * Waits until a result with this id is in mResults, then looks it up again so the event that
     * satisfied the wait is returned.
     */
    private AirExportResultEvent awaitResult(final int eventId) throws InterruptedException {
        GalleryTestSupport.waitFor("export " + eventId, () -> result(eventId) != null);
        return result(eventId);
    }

    /**
     * Linear scan that returns the first event whose id matches, or null while none has arrived.
     */
    private AirExportResultEvent result(int eventId) {
        for (AirExportResultEvent e : mResults) {
            if (e.getEventId() == eventId) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void photoExportWritesJpegWithMetadata() throws Exception {
        File source = panoJpeg("IMG_1.jpg");
        File target = new File(mProcessed, "share/IMG_1_share.jpg");
        ExportParams p = params(source, target, 100, 256, 128);
        Gps gps = new Gps();
        gps.setLatitude(22.5);
        gps.setLongitude(113.25);
        gps.setAltitude(12);
        p.mGps = gps;

        // Event id 7 is the key that awaitResult uses to find this job's result.
        AirExportManager.getInstance().startExport(7, p);

        assertEquals(0, awaitResult(7).getErrorCode());
        // A photo export must post no progress events, unlike the video exports below.
        assertTrue("no progress for a JPEG", mProgress.isEmpty());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getAbsolutePath(), bounds);
        assertEquals(256, bounds.outWidth);
        assertEquals(128, bounds.outHeight);
        ExifInterface exif = new ExifInterface(target.getAbsolutePath());
        assertEquals("Insta360", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("OneAndroid.Test", exif.getAttribute(ExifInterface.TAG_MODEL));
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(22.5, latLong[0], 1e-4);
        assertEquals(113.25, latLong[1], 1e-4);
        // ISO-8859-1 maps each byte to one char, so the binary JPEG can be searched for the XMP
        // text without decoding errors.
        String bytes = new String(Files.readAllBytes(target.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains("GPano:SourceImageCreateTime=\"2017:08:12 15:30:12\""));
        // The output is parsed again: its file type must be "stitch" (the source was written as
        // "photo") and the serial number must be carried over.
        ARObject out = ARObject.create(RuntimeEnvironment.getApplication(), target.getAbsolutePath());
        out.syncParse();
        assertEquals("stitch", out.getFileType());
        assertEquals("SN123", out.getSerialNumber());
    }

    @Test
    public void videoExportReportsProgressSizeAndResult() throws Exception {
        File source = GalleryTestSupport.writeMp4(mOriginal, "VID_1.mp4");
        File target = new File(mProcessed, "share/VID_1_share.mp4");

        AirExportManager.getInstance().startExport(8, params(source, target, 102, 1920, 960));

        assertEquals(0, awaitResult(8).getErrorCode());
        assertFalse(mProgress.isEmpty());
        // The last progress event must report 100, and the last size event must match the final
        // file length.
        assertEquals(100, mProgress.get(mProgress.size() - 1).getProgress());
        assertEquals(target.length(), mSizes.get(mSizes.size() - 1).getFileSize());
        // With the native bridge shadowed, the test requires the exported video to be
        // byte-identical to its source.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void twoExportsAtOnceBothReport() throws Exception {
        File photo = GalleryTestSupport.writePanoJpeg(mOriginal, "IMG_2.jpg");
        File video = GalleryTestSupport.writeMp4(mOriginal, "VID_2.mp4");

        // Both jobs are started before either result is awaited, the video first, so the photo job
        // (id 2) must finish while the video job (id 1) is queued or running.
        AirExportManager.getInstance().startExport(1, params(video, new File(mProcessed, "a/VID_2.mp4"), 102, 1920, 960));
        AirExportManager.getInstance().startExport(2, params(photo, new File(mProcessed, "a/IMG_2.jpg"), 100, 64, 32));

        assertEquals(0, awaitResult(1).getErrorCode());
        assertEquals(0, awaitResult(2).getErrorCode());
    }

    @Test
    public void existingTargetSucceedsAtOnce() throws Exception {
        File source = GalleryTestSupport.writePanoJpeg(mOriginal, "IMG_3.jpg");
        // The target file already exists before startExport is called.
        File target = GalleryTestSupport.writePanoJpeg(mProcessed, "IMG_3_done.jpg");

        AirExportManager.getInstance().startExport(3, params(source, target, 100, 64, 32));

        // The result is read without waiting, so the test needs exactly one result to have been
        // posted before startExport returns.
        assertEquals(1, mResults.size());
        assertEquals(0, mResults.get(0).getErrorCode());
    }

    @Test
    public void unreadableSourceFailsWithTheComposerError() throws Exception {
        File source = new File(mOriginal, "IMG_bad.jpg");
        // Plain text under a .jpg name: because setUp disallows invalid image data, decoding it
        // returns null as on a device.
        GalleryTestSupport.writeBytes(source, "not an image".getBytes(StandardCharsets.US_ASCII));
        File target = new File(mProcessed, "IMG_bad_share.jpg");

        AirExportManager.getInstance().startExport(4, params(source, target, 100, 64, 32));

        AirExportResultEvent event = awaitResult(4);
        // The test expects error code -11000 paired with BatchTask.STATUS_DECODE_FAILED, and no
        // target file left behind.
        assertEquals(-11000, event.getErrorCode());
        assertEquals(BatchTask.STATUS_DECODE_FAILED, event.getError());
        assertFalse(target.exists());
    }

    @Test
    public void stopExportCancelsTheRunningVideo() throws Exception {
        File source = GalleryTestSupport.writeMp4(mOriginal, "VID_4.mp4");
        File target = new File(mProcessed, "VID_4_share.mp4");
        AirExportManager.getInstance().startExport(5, params(source, target, 102, 1920, 960));
        // Waiting for the first progress event means the stop reaches a job that is running, not
        // one still in the queue.
        GalleryTestSupport.waitFor("first progress", () -> !mProgress.isEmpty());

        AirExportManager.getInstance().stopExport(5);

        // After stopExport the result must carry -11001, and the partial target must be gone.
        assertEquals(-11001, awaitResult(5).getErrorCode());
        assertFalse(target.exists());
    }

    /**
     * A frame of a gyro video exported as a panorama photo is turned by the stabilising
     * rotation (BatchTaskImp.getPostMatrix through GyroStabilizerDecoder).
     */
    @Test
    public void gyroVideoFrameIsStabilised() throws Exception {
        // The same gradient frame is exported twice, without and with gyro data, and the two
        // outputs are compared.
        File still = exportFrame("VID_still.insv", false);
        File stabilised = exportFrame("VID_gyro.insv", true);

        Bitmap a = BitmapFactory.decodeFile(still.getAbsolutePath());
        Bitmap b = BitmapFactory.decodeFile(stabilised.getAbsolutePath());
        // The stabilised output keeps the requested 64 by 32 size.
        assertEquals(64, b.getWidth());
        assertEquals(32, b.getHeight());
        int differing = 0;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                // The frame is grey, so comparing only the low byte (blue) is enough. A pixel
                // counts as moved when the values differ by more than 24.
                if (Math.abs((a.getPixel(x, y) & 0xFF) - (b.getPixel(x, y) & 0xFF)) > 24) {
                    differing++;
                }
            }
        }
        // More than 64 of the 2048 pixels must differ for the frame to count as rotated.
        assertTrue("rotated pixels: " + differing, differing > 64);
    }

    private File exportFrame(String name, boolean gyro) throws Exception {
        // Each call writes a 64 by 32 video, and gyro decides whether gyro samples are stored with
        // its metadata.
        File video = MediaFiles.mp4(mOriginal, name, 64, 32);
        // The metadata sets a first-frame timestamp of 1000 and the default gyro calibrate mode
        // for both exports.
        byte[] meta = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().camera_type("Insta360 Nano")
                .first_frame_timestamp(1000L).user_options(new ExtraMetadata.ExtraUserOptions.Builder()
                        .gyro_calibrate_mode(ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE).build()).build());
        ARObject.write(RuntimeEnvironment.getApplication(), video.getAbsolutePath(), meta,
                gyro ? MediaFiles.gyro(200, 1000, 3.0) : null, null, ARObject.FORMAT_ONE);
        // the frame at the middle (seek position 0.5 of 2 s): a horizontal gradient
        Bitmap frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        // v = x * 4 runs from 0 to 252 across the 64 columns, written equally to red, green and
        // blue, so each column is a flat grey.
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                int v = x * 4;
                frame.setPixel(x, y, 0xFF000000 | (v << 16) | (v << 8) | v);
            }
        }
        // The 2000 ms duration makes 1,000,000 µs (1 s) the middle frame that the export asks the
        // retriever for.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1000000L, frame);

        File target = new File(mProcessed, name + ".jpg");
        ExportParams p = params(video, target, 100, 64, 32);
        // UNPANO replaces the PANO type that params sets, which takes the frame-export path.
        p.mExportType = ExportParams.ExportType.UNPANO;
        // Separate ids (10 and 11) keep the two exports' results apart in mResults.
        int eventId = gyro ? 11 : 10;
        AirExportManager.getInstance().startExport(eventId, p);
        assertEquals(0, awaitResult(eventId).getErrorCode());
        return target;
    }
}
