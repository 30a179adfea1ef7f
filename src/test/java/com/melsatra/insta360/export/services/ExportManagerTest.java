/*
 * Runs the export pipeline under Robolectric, with the native editor bridge replaced by
 * ShadowNativeBridge. Two ExportManagers share one context and register their receivers. Each gets
 * a listener that records its cancel, error and complete callbacks as strings, so a whole run can
 * be compared as one list. Registration happens in each test and unregistration in tearDown.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

import com.melsatra.arveditor.strategy.ShadowNativeBridge;
import com.melsatra.insta360moment.ui.gallery.GalleryTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the export jobs rest on: a manager reports only the ids it enqueued, a request the
 * editor refuses fails, and cancelling a finished export does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeBridge.class, instrumentedPackages = "com.melsatra.arveditor")
public class ExportManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * There are two managers on the same context, so a result broadcast reaches both receivers and
     * each must filter by the ids it enqueued.
     */
    private final ExportManager mA = new ExportManager(mContext);
    private final ExportManager mB = new ExportManager(mContext);
    /**
     * These are concurrent lists, so the test can read them while callbacks append.
     */
    private final List<String> mEventsA = new CopyOnWriteArrayList<>();
    private final List<String> mEventsB = new CopyOnWriteArrayList<>();

    /**
     * Unregistering keeps these receivers from hearing broadcasts from later tests.
     */
    @After
    public void tearDown() {
        mA.unregister();
        mB.unregister();
    }

    /**
     * Progress and file-size callbacks are ignored, so the lists hold only terminal events in the
     * order they arrived.
     */
    private static OnExportListener recorder(final List<String> events) {
        return new OnExportListener() {
            @Override
            public void onProgress(String id, int progress) {
            }

            @Override
            public void onCancel(String id) {
                events.add("cancel " + id);
            }

            @Override
            public void onError(String id, int error) {
                events.add("error " + id + " " + error);
            }

            @Override
            public void onComplete(String id) {
                events.add("complete " + id);
            }

            @Override
            public void onFileSizeChanged(String id, String path, long fileSize) {
            }
        };
    }

    /**
     * Only input, output and a 1280x720 size are set on the request.
     */
    private CaptureRequest capture(File input, File output) {
        CaptureRequest request = new CaptureRequest();
        request.setInput(input.getAbsolutePath());
        request.setOutput(output.getAbsolutePath());
        request.setWidth(1280);
        request.setHeight(720);
        return request;
    }

    @Test
    public void onlyTheEnqueuingManagerHearsItsResult() throws Exception {
        File dir = GalleryTestSupport.storage("export_test");
        File input = GalleryTestSupport.writeMp4(dir, "in.mp4");
        mA.register();
        mB.register();
        mA.setOnExportListener(recorder(mEventsA));
        mB.setOnExportListener(recorder(mEventsB));

        // The returned id is the key that results are matched by.
        String id = mA.enqueue(capture(input, new File(dir, "out.mp4")));
        // a result for an id nobody enqueued
        Intent foreign = new Intent(ExportManager.ACTION_FINISH).putExtra(ExportManager.EXTRA_ID, "someone-else");
        // setPackage limits the broadcast to this app. Its id was enqueued by neither manager, so
        // neither manager may report it.
        mContext.sendBroadcast(foreign.setPackage(mContext.getPackageName()));

        // After the first event, a short sleep and an idle pass give any late or extra event time
        // to arrive before the exact list is checked.
        GalleryTestSupport.waitFor("result", () -> !mEventsA.isEmpty());
        Thread.sleep(100);
        GalleryTestSupport.waitFor("idle", () -> true);
        // Exactly one completion for the enqueued id, and no trace of the foreign result.
        assertEquals("[complete " + id + "]", mEventsA.toString());
        assertTrue(mEventsB.toString(), mEventsB.isEmpty());

        // cancelling a finished export does nothing
        mA.cancel(id);
        // The listener is given time to receive a late cancel; the count must stay at one.
        Thread.sleep(100);
        GalleryTestSupport.waitFor("idle", () -> true);
        assertEquals(1, mEventsA.size());
    }

    @Test
    public void aRequestTheEditorRefusesFails() throws Exception {
        File dir = GalleryTestSupport.storage("export_test");
        mA.register();
        mA.setOnExportListener(recorder(mEventsA));

        // The input does not exist, so the editor refuses the request: the listener gets
        // ERROR_INIT and no output file appears.
        String id = mA.enqueue(capture(new File(dir, "missing.mp4"), new File(dir, "never.mp4")));

        GalleryTestSupport.waitFor("result", () -> !mEventsA.isEmpty());
        assertEquals("error " + id + " " + VideoTask.ERROR_INIT, mEventsA.get(0));
        assertTrue(!new File(dir, "never.mp4").exists());
    }
}
