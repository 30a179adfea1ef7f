package com.melsatra.extradata;

import android.content.Context;
import android.net.Uri;

import com.melsatra.extradata.protobuf.ExtraMetadata;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The extra data of a work on files made by the test: written with
 * ARObject.write in both layouts and read back from a path, a content:// Uri and an http url.
 */
@RunWith(RobolectricTestRunner.class)
public class ARObjectJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A ONE video with metadata, gyro and thumbnail blocks, its time set a minute back so a later
     * write shows as a change.
     */
    private File oneVideo(String name, int mediaBytes, byte[] gyro, byte[] thumb) throws Exception {
        File file = MediaFiles.mp4(tmp.getRoot(), name, 1920, 960, mediaBytes);
        ARObject.write(context, file.getAbsolutePath(), MediaFiles.oneMetadata("Insta360 ONE", 30), gyro, thumb,
                ARObject.FORMAT_ONE);
        assertTrue(file.setLastModified(System.currentTimeMillis() - 60000));
        return file;
    }

    /** AIR layout: JSON and the gyro block written to a picture and read from its path. */
    @Test
    public void airLayoutRoundTripsThroughAPath() throws Exception {
        File jpg = MediaFiles.jpeg(tmp.getRoot(), "air.jpg", 256, 128);
        long plainLength = jpg.length();
        byte[] gyro = MediaFiles.gyro(20, 0, 0.5);
        byte[] meta = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().camera_type("Insta360 Air")
                .offset(MediaFiles.OFFSET).serial_number("SN9").user_options(
                        new ExtraMetadata.ExtraUserOptions.Builder().filter("mono").build()).build());
        ARObject.write(context, jpg.getAbsolutePath(), meta, gyro, null, ARObject.FORMAT_AIR);
        assertTrue(jpg.length() > plainLength);

        ARObject read = ARObject.create(context, jpg.getAbsolutePath());
        assertEquals(ARObject.FORMAT_AIR, read.getExtraDataVersion());
        assertTrue(read.hasExtraMetaData());
        assertEquals("Insta360 Air", read.getCameraType());
        assertEquals(MediaFiles.OFFSET, read.getOffset());
        assertEquals("SN9", read.getSerialNumber());
        assertEquals("mono", read.getFilter());
        assertNull(read.getVideoGyroData());
        assertTrue(read.syncParseVideoGyroData());
        assertEquals(ByteString.of(gyro), read.getVideoGyroData());
        read.releaseVideoGyroData();
        assertNull(read.getVideoGyroData());
    }

    /** ONE layout read the way USBWork reads a camera file: through a content:// Uri. */
    @Test
    public void oneLayoutIsReadThroughAContentUri() throws Exception {
        MediaFiles.DirProvider.dir = tmp.getRoot();
        Robolectric.setupContentProvider(MediaFiles.DirProvider.class, "com.melsatra.test.media");
        byte[] gyro = MediaFiles.gyro(50, 1000, 0.2);
        byte[] thumb = Files.readAllBytes(MediaFiles.jpeg(tmp.getRoot(), "thumb.jpg", 64, 32).toPath());
        oneVideo("VID_1.insv", 8000, gyro, thumb);

        ARObject read = ARObject.create(context, Uri.parse("content://com.melsatra.test.media/VID_1.insv"));
        assertEquals(ARObject.FORMAT_ONE, read.getExtraDataVersion());
        assertEquals("Insta360 ONE", read.getCameraType());
        assertEquals(30, read.getFrameRate());
        assertArrayEquals(new int[]{1920, 960}, read.getDimension());
        assertEquals("vivid", read.getFilter());
        assertTrue(read.syncParseThumbnailData());
        assertEquals(ByteString.of(thumb), read.getThumbnailData());
        assertTrue(read.syncParseVideoGyroData());
        assertEquals(50, read.getVideoGyroCount());
        assertEquals(ByteString.of(gyro), read.getVideoGyroData());

        // the same document named by its url string is read through a buffered stream
        ARObject byUrl = ARObject.create(context, "content://com.melsatra.test.media/VID_1.insv");
        assertEquals("Insta360 ONE", byUrl.getCameraType());
        assertTrue(byUrl.syncParseThumbnailData());
        assertEquals(ByteString.of(thumb), byUrl.getThumbnailData());
    }

    /** Over http: the tail is fetched with Range requests (bytes=N- when the size is open). */
    @Test
    public void oneLayoutIsReadFromAnHttpUrl() throws Exception {
        byte[] thumb = {1, 2, 3, 4, 5, 6, 7, 8};
        // over 2 MB, so the tail is read from an offset inside the file
        File file = oneVideo("remote.mp4", 3 << 20, null, thumb);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(MediaFiles.rangeServer(Files.readAllBytes(file.toPath())));
        server.start();
        try {
            ARObject read = ARObject.create(context, server.url("/works/remote.mp4").toString());
            assertFalse(read.hasExtraMetaData());
            read.syncParse();
            assertEquals("Insta360 ONE", read.getCameraType());
            assertEquals(MediaFiles.OFFSET, read.getOffset());
            assertTrue(read.syncParseThumbnailData());
            assertEquals(ByteString.of(thumb), read.getThumbnailData());
        } finally {
            server.shutdown();
        }
    }

    /** Edits committed into a ONE file replace the old blocks and keep gyro and thumbnail. */
    @Test
    public void commitReplacesTheMetadataAndKeepsTheBlocks() throws Exception {
        byte[] gyro = MediaFiles.gyro(10, 0, 0.1);
        byte[] thumb = {9, 8, 7};
        File file = oneVideo("edit.insv", 8000, gyro, thumb);
        long length = file.length();

        ARObject work = ARObject.create(context, file.getAbsolutePath());
        work.setFilter("warm");
        Euler euler = new Euler();
        euler.setValues(10, 20, 30);
        work.setEuler(euler);
        work.setGyroEnabled(false);
        work.commit(ARObject.FORMAT_AIR);

        ARObject read = ARObject.create(context, file.getAbsolutePath());
        assertEquals(ARObject.FORMAT_ONE, read.getExtraDataVersion());
        assertEquals("warm", read.getFilter());
        assertArrayEquals(new double[]{10, 20, 30}, read.getEuler().getValues(), 0);
        assertFalse(read.isGyroEnabled());
        assertEquals("Insta360 ONE", read.getCameraType());
        assertTrue(read.syncParseThumbnailData());
        assertEquals(ByteString.of(thumb), read.getThumbnailData());
        assertTrue(read.syncParseVideoGyroData());
        assertEquals(ByteString.of(gyro), read.getVideoGyroData());
        // the old blocks were cut off, not kept in front of the new ones
        assertTrue(file.length() < length + 64);
    }

    /** Metadata to ExtraMetadata bytes and back, with the byte records of every value type. */
    @Test
    public void metadataConvertsToProtobufAndBack() throws Exception {
        ARObject src = ARObject.create(context, (String) null);
        Gps gps = new Gps();
        gps.setLatitude(22.5);
        gps.setLongitude(113.9);
        gps.setAltitude(-3);
        src.setGps(gps);
        Gyro gyro = new Gyro();
        gyro.setTimestamp(123456789L);
        gyro.setGx(0.1);
        gyro.setAz(-9.8);
        src.setGyro(gyro);
        Orientation orientation = new Orientation();
        orientation.setX(0.5);
        orientation.setW(0.5);
        src.setOrientation(orientation);
        src.setImageTranslate(4, -4);
        src.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        src.setTriggerSource(ExtraMetadata.TriggerSource.USB.getValue());
        src.setTotalTime(42);

        byte[] bytes = ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(src));
        ARObject dst = ARObject.create(context, (String) null);
        ARObject.readFromExtraMetadata(ExtraMetadata.ADAPTER.decode(bytes), dst);

        assertEquals(113.9, dst.getGps().getLongitude(), 0);
        assertEquals(-3, dst.getGps().getAltitude(), 0);
        assertEquals(123456789L, dst.getGyro().getTimestamp());
        assertEquals(0.1, dst.getGyro().getGx(), 0);
        assertEquals(-9.8, dst.getGyro().getAz(), 0);
        assertEquals(0.5, dst.getOrientation().getX(), 0);
        assertArrayEquals(new int[]{4, -4}, dst.getImageTranslate());
        assertEquals(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue(), dst.getLogoType());
        assertEquals(ExtraMetadata.TriggerSource.USB.getValue(), dst.getTriggerSource());
        assertEquals(42, dst.getTotalTime());
    }

    /** Error paths: a missing file gives null, a file without extra data gives none. */
    @Test
    public void missingFileAndPlainFile() throws Exception {
        assertNull(ARObject.create(context, new File(tmp.getRoot(), "gone.mp4").getAbsolutePath()));

        File plain = MediaFiles.mp4(tmp.getRoot(), "plain.mp4", 640, 320);
        ARObject read = ARObject.create(context, plain.getAbsolutePath());
        assertNotNull(read);
        assertTrue(read.isFreshFile());
        assertFalse(read.hasExtraMetaData());
        assertNull(read.getCameraType());
        assertFalse(read.syncParseVideoGyroData());
        assertFalse(read.syncParseThumbnailData());
    }

    /** AIR layout: a filter name outside ASCII is committed and read back intact. */
    @Test
    public void airCommitKeepsANonAsciiFilter() throws Exception {
        File jpg = MediaFiles.jpeg(tmp.getRoot(), "cn.jpg", 256, 128);
        ARObject work = ARObject.create(context, jpg.getAbsolutePath());
        work.setCameraType("Insta360 Air");
        work.setFilter("\u6696\u8272");
        work.commit(ARObject.FORMAT_AIR);

        assertTrue(jpg.setLastModified(System.currentTimeMillis() - 60000));
        ARObject read = ARObject.create(context, jpg.getAbsolutePath());
        assertEquals("\u6696\u8272", read.getFilter());
        assertEquals("Insta360 Air", read.getCameraType());
    }

    /** AIR layout: committing the same work twice replaces its extra data. */
    @Test
    public void secondAirCommitReplacesTheFirst() throws Exception {
        File jpg = MediaFiles.jpeg(tmp.getRoot(), "twice.jpg", 256, 128);
        ARObject work = ARObject.create(context, jpg.getAbsolutePath());
        work.setFilter("warm");
        work.commit(ARObject.FORMAT_AIR);
        long once = jpg.length();
        work.commit(ARObject.FORMAT_AIR);
        assertEquals(once, jpg.length());
    }

    /** A work whose file was rewritten with a new thumbnail reads the new one. */
    @Test
    public void thumbnailIsReadFromTheRewrittenFile() throws Exception {
        File file = oneVideo("re.insv", 8000, MediaFiles.gyro(10, 0, 0.1), new byte[]{1, 2, 3});
        ARObject work = ARObject.create(context, file.getAbsolutePath());
        assertTrue(work.syncParseThumbnailData());
        byte[] thumb = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        ARObject.write(context, file.getAbsolutePath(), MediaFiles.oneMetadata("Insta360 ONE", 30), null, thumb,
                ARObject.FORMAT_ONE);
        assertTrue(work.syncParseThumbnailData());
        assertEquals(ByteString.of(thumb), work.getThumbnailData());
    }

    /** AIR layout committed through a content Uri (a USB work): the edits read back. */
    @Test
    public void airCommitThroughAContentUriReadsBack() throws Exception {
        MediaFiles.DirProvider.dir = tmp.getRoot();
        Robolectric.setupContentProvider(MediaFiles.DirProvider.class, "com.melsatra.test.media");
        File jpg = MediaFiles.jpeg(tmp.getRoot(), "usb.jpg", 256, 128);
        ARObject work = ARObject.create(context, Uri.parse("content://com.melsatra.test.media/usb.jpg"));
        work.setCameraType("Insta360 Air");
        work.setFilter("\u6696\u8272");
        work.commit(ARObject.FORMAT_AIR);

        ARObject read = ARObject.create(context, jpg.getAbsolutePath());
        assertEquals("\u6696\u8272", read.getFilter());
        assertEquals("Insta360 Air", read.getCameraType());
    }
}
