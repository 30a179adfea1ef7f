/*
 * Checks that the gyro stabilizer decoders turn a video's gyro samples into one 4x4 rotation per
 * frame timestamp. Each test writes a fake video whose extra data carries the camera type, the
 * first-frame timestamp, a calibrate mode and the samples, then opens a decoder on its path. The
 * calibrate mode decides whether stabilization is on by default, and forceApply overrides it in
 * either direction. Whenever stabilization is off, or the file has no samples, getMatrix returns
 * null.
 */
package com.melsatra.insta360.arutils;

import android.content.Context;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.MediaFiles;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * One stabilising rotation per frame from a video's gyro samples, as the export
 * (BatchTaskImp.getPostMatrix) asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class GyroStabilizerJobsTest {

    /**
     * Each test gets a fresh directory, which is removed afterwards, so file names may repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The fake video is 1920x960. The encoded metadata and the samples are stored in the file
     * itself, so a decoder needs only the path.
     */
    private File video(String name, ExtraMetadata.GyroCalibrateMode mode) throws Exception {
        File mp4 = MediaFiles.mp4(tmp.getRoot(), name, 1920, 960);
        // 2 s of samples every 10 ms from t = 1000 ms (the first frame), turning 0.5 rad/s
        byte[] meta = ExtraMetadata.ADAPTER.encode(new ExtraMetadata.Builder().camera_type("Insta360 ONE")
                .first_frame_timestamp(1000L).user_options(new ExtraMetadata.ExtraUserOptions.Builder()
                        .gyro_calibrate_mode(mode).build()).build());
        ARObject.write(context, mp4.getAbsolutePath(), meta, MediaFiles.gyro(200, 1000, 0.5), null, ARObject.FORMAT_ONE);
        return mp4;
    }

    /**
     * Expands the upper-left 3x3 of a 16-element matrix, with rows at indices 0-2, 4-6 and 8-10,
     * along its first row. A pure rotation gives 1 (for the identity, 1*(1*1-0*0) = 1), while
     * scaling or a reflection would not.
     */
    private static double det3(float[] m) {
        return m[0] * (m[5] * m[10] - m[6] * m[9]) - m[1] * (m[4] * m[10] - m[6] * m[8])
                + m[2] * (m[4] * m[9] - m[5] * m[8]);
    }

    @Test
    public void framesGetRotationsFromTheSamples() throws Exception {
        String path = video("VID_G.insv", ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE).getAbsolutePath();
        GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(context, path);
        assertTrue(decoder.isDefaultApplyed());
        assertTrue(decoder.isInsta360OneCameraSource());

        float[] first = decoder.getMatrix(0, false);
        float[] later = null;
        long pts;
        // Runs 30 times, so the last query is at 999990 and pts ends at 1033323. Every frame in
        // between must yield a matrix.
        for (pts = 33333; pts <= 1000000; pts += 33333) {
            later = decoder.getMatrix(pts, false);
            assertNotNull("frame " + pts, later);
        }
        assertEquals(16, first.length);
        // A determinant of 1 within 1e-4 and a homogeneous corner of exactly 1 show a rotation
        // with no scale or translation mixed in.
        assertEquals(1, det3(later), 1e-4);
        assertEquals(1, later[15], 0);
        // the camera keeps turning, the smoothed view lags behind: the correction grows
        assertTrue(Math.abs(later[1]) > Math.abs(first[1]) + 0.01);
        // pts - 33333 is 999990 again, so asking for the same frame twice must give identical
        // values.
        assertArrayEquals(later, decoder.getMatrix(pts - 33333, false), 0);
        // seeking back rebuilds from the samples before the frame
        assertNotNull(decoder.getMatrix(100000, false));
    }

    /**
     * NO_CALIBRATE leaves stabilization off until forceApply(true) switches it on.
     */
    @Test
    public void stabilisationOffUntilForced() throws Exception {
        String path = video("VID_N.insv", ExtraMetadata.GyroCalibrateMode.NO_CALIBRATE).getAbsolutePath();
        GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(context, path);
        assertFalse(decoder.isDefaultApplyed());
        assertNull(decoder.getMatrix(0, false));
        decoder.forceApply(true);
        assertNotNull(decoder.getMatrix(0, false));

        // a missing file has no samples: nothing to apply, even when forced
        GyroStabilizerDecoder missing = new GyroStabilizerDecoder(context, new File(tmp.getRoot(), "gone.insv").getAbsolutePath());
        // Forcing changes nothing here, because the decoder has no samples to build a rotation
        // from.
        missing.forceApply(true);
        assertNull(missing.getMatrix(0, false));
    }

    @Test
    public void defaultStabilisationCanBeTurnedOff() throws Exception {
        String path = video("VID_D.insv", ExtraMetadata.GyroCalibrateMode.DEFAULT_CALIBRATE).getAbsolutePath();
        GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(context, path);
        assertTrue(decoder.isDefaultApplyed());
        assertNotNull(decoder.getMatrix(0, false));
        // Turning off a default-on decoder takes effect on the next frame requested.
        decoder.forceApply(false);
        assertNull(decoder.getMatrix(33333, false));

        // The full-data decoder keeps the same on/off contract on the same file.
        FulldataGyroStabilizerDecoder full = new FulldataGyroStabilizerDecoder(context, path);
        assertNotNull(full.getMatrix(0, false));
        full.forceApply(false);
        assertNull(full.getMatrix(33333, false));
    }
}
