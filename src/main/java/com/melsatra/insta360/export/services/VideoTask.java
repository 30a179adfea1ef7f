/*
 * Runs one video export through the editor and turns the editor's callbacks into broadcasts for
 * the app's own package, each tagged with the request id. run() builds an editor, picks a strategy
 * from the request's class, starts it and blocks on a latch. The editor's end, cancel and error
 * callbacks, and every early failure, all go through finish(). finish() sends at most one terminal
 * broadcast, deletes the output on cancel or error, and releases the latch. cancel() can be called
 * from another thread at any point, so the flags and the editor reference it touches are volatile.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melsatra.arveditor.INSEditor;
import com.melsatra.arveditor.filter.TextureFilter;
import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyExport;
import com.melsatra.arveditor.strategy.StrategyTrimAndRender;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A video export run by the editor (INSEditor): a CaptureRequest through StrategyExport (its
 * capture items and background music), a TemplateRequest or a video Request through
 * StrategyTrimAndRender. Progress and output size are broadcast as they change; the job ends in one
 * FINISH, CANCEL or ERROR broadcast.
 */
class VideoTask implements ITask, Runnable, INSEditor.Callback {
    private static final String TAG = "VideoTask";
    /** The editor refused the request's parameters. */
    static final int ERROR_INIT = -12001;
    /** The editor stopped without reporting an end. */
    static final int ERROR_INTERRUPTED = -12002;

    private final Context mContext;
    /**
     * Shared with the queue; finish() removes the entry keyed by this task before broadcasting.
     */
    private final Map mTaskMap;
    private final BaseRequest mRequest;
    /**
     * Counted down by finish(). runEditor() waits on it until an end, cancel or error has been
     * reported.
     */
    private final CountDownLatch mDone = new CountDownLatch(1);
    private volatile boolean mIsRunning;
    private volatile boolean mCancelled;
    /**
     * Set by the first finish(), so a later callback, such as an error after a cancel, sends no
     * second terminal broadcast.
     */
    private volatile boolean mSent;
    /**
     * Published only after init succeeded, so cancel() can stop an editor only once it is ready to
     * run.
     */
    private volatile INSEditor mEditor;
    /**
     * Written by the strategy's overridden init(). It stays false if init() is never called or
     * returns false.
     */
    private boolean mInitOk;
    /**
     * Starts at -1 so the first size report is always sent, even when the file is empty or missing
     * and its length is 0.
     */
    private long mLastSize = -1;

    VideoTask(Context context, Map taskMap, BaseRequest request) {
        mContext = context;
        mTaskMap = taskMap;
        mRequest = request;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Before the editor starts the job ends as cancelled at once; while it runs the editor is told
     * to stop and reports the cancel itself.
     */
    @Override
    public void cancel() {
        // The flag is set before mEditor is read. If runEditor() has not yet published the editor,
        // its own check after publishing sees the flag and stops the editor instead.
        mCancelled = true;
        INSEditor editor = mEditor;
        if (editor != null && mIsRunning) {
            editor.stop();
        }
    }

    @Override
    public void run() {
        // A RuntimeException from building the strategy or its options, such as a null crop rect,
        // ends the job as ERROR_INIT instead of escaping run().
        try {
            runEditor();
        } catch (RuntimeException e) {
            Log.e(TAG, "export failed: " + e);
            mIsRunning = false;
            finish(ExportManager.ACTION_ERROR, ERROR_INIT);
        }
    }

    private void runEditor() {
        // A task cancelled while still queued never creates an editor.
        if (mCancelled) {
            finish(ExportManager.ACTION_CANCEL, 0);
            return;
        }
        mIsRunning = true;
        INSEditor editor;
        try {
            editor = new INSEditor();
        } catch (Throwable t) {
            // The editor's native libraries are missing.
            Log.e(TAG, "editor unavailable: " + t);
            mIsRunning = false;
            finish(ExportManager.ACTION_ERROR, ERROR_INIT);
            return;
        }
        editor.addCallback(this);
        editor.setStrategy(createStrategy());
        // mInitOk is read straight after setStrategy, so it reflects init() only if the editor ran
        // it there. A false value ends the job as ERROR_INIT without starting the editor.
        if (!mInitOk) {
            mIsRunning = false;
            finish(ExportManager.ACTION_ERROR, ERROR_INIT);
            return;
        }
        mEditor = editor;
        // This second cancel check runs after mEditor is published. It catches a cancel() that
        // arrived while there was still no editor to stop.
        if (mCancelled) {
            editor.stop();
        } else {
            editor.start();
        }
        try {
            // Blocks until finish() counts the latch down, so release() below runs only after the
            // terminal broadcast has been sent.
            mDone.await();
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag and ends the job as ERROR_INTERRUPTED; the
            // editor is still released below.
            Thread.currentThread().interrupt();
            finish(ExportManager.ACTION_ERROR, ERROR_INTERRUPTED);
        }
        editor.release();
        // Cleared so that a late cancel() does not call stop() on a released editor.
        mEditor = null;
        mIsRunning = false;
    }

    private Strategy createStrategy() {
        String input = mRequest.getInput();
        String output = mRequest.getOutput();
        TextureFilter filter = new TextureFilter(mRequest.getWidth(), mRequest.getHeight());
        String[] options = buildOptions();
        if (mRequest instanceof CaptureRequest) {
            CaptureRequest capture = (CaptureRequest) mRequest;
            return new StrategyExport(input, output, toMediaItems(capture.getCaptureItems()), toBgm(capture), filter, options) {
                @Override
                public boolean init() {
                    // Keeps init()'s result for the check in runEditor(); the trim strategy below
                    // does the same.
                    mInitOk = super.init();
                    return mInitOk;
                }
            };
        }
        // A template runs for its duration; any other video request renders the whole input.
        long right = mRequest instanceof TemplateRequest ? ((TemplateRequest) mRequest).getDuration() : -1;
        return new StrategyTrimAndRender(input, output, 0, right, filter, options) {
            @Override
            public boolean init() {
                mInitOk = super.init();
                return mInitOk;
            }
        };
    }

    /**
     * Capture items become media items; an unset speed (0) plays at normal speed.
     */
    private static StrategyExport.MediaItem[] toMediaItems(List<CaptureRequest.CaptureItem> items) {
        // A null list gives no media items rather than failing.
        if (items == null) {
            return new StrategyExport.MediaItem[0];
        }
        StrategyExport.MediaItem[] out = new StrategyExport.MediaItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            CaptureRequest.CaptureItem item = items.get(i);
            StrategyExport.MediaItem m = new StrategyExport.MediaItem();
            m.startTime = item.startTime;
            m.endTime = item.endTime;
            // Non-positive speeds fall back to 1.0: 0 gives 1.0, while 2.0 stays 2.0.
            m.playbackSpeed = item.playbackSpeed > 0 ? item.playbackSpeed : 1.0;
            m.enableOST = item.enableOST;
            out[i] = m;
        }
        return out;
    }

    private static StrategyExport.BGM toBgm(CaptureRequest capture) {
        StrategyExport.BGM bgm = new StrategyExport.BGM();
        // A missing music URL is sent as an empty string, never null.
        bgm.fileUrl = capture.getBgmUrl() == null ? "" : capture.getBgmUrl();
        bgm.offset = capture.getBgmOffset();
        bgm.weight = capture.getBgmWeight();
        return bgm;
    }

    /**
     * Encoder and render settings as "key=value" options.
     */
    private String[] buildOptions() {
        List<String> options = new ArrayList<>();
        // The order is fixed: size, bitrate, crop and flags first, then type-specific entries,
        // then metadata.
        options.add("width=" + mRequest.getWidth());
        options.add("height=" + mRequest.getHeight());
        options.add("bitrate=" + mRequest.getBitrate());
        CropRect crop = mRequest.getCropRect();
        options.add("crop=" + crop.left + "," + crop.top + "," + crop.right + "," + crop.bottom);
        options.add("rm_purple=" + (mRequest.isRmPurple() ? 1 : 0));
        // Only the number of extra filters goes in, not the filters themselves.
        options.add("filters=" + mRequest.getExtraGPUImageFilters().size());
        if (mRequest.getSticker() != null) {
            options.add("sticker=1");
        }
        if (mRequest instanceof TemplateRequest) {
            TemplateRequest t = (TemplateRequest) mRequest;
            options.add("fps=" + t.getFps());
            options.add("animations=" + t.getFrameAnimations().size());
        }
        // A TemplateRequest is also a Request, so it gets both blocks, including type=110.
        if (mRequest instanceof Request) {
            Request r = (Request) mRequest;
            options.add("type=" + r.getType());
            options.add("quality=" + r.getQuality());
            options.add("fragment=" + (r.isFragmentFormat() ? 1 : 0));
            options.add("seamless=" + (r.useSeamless() ? 1 : 0));
        }
        if (mRequest instanceof CaptureRequest && ((CaptureRequest) mRequest).isApplyGyroStabilizer()) {
            // Stabilise only a video that carries gyro data.
            GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(mContext, mRequest.getInput());
            decoder.forceApply(true);
            // The value is 1 only when the decoder yields a matrix for time 0, otherwise 0.
            options.add("gyro_stabilizer=" + (decoder.getMatrix(0, true) != null ? 1 : 0));
        }
        for (Map.Entry<String, Object> e : mRequest.getMetadata().entrySet()) {
            Object v = e.getValue();
            // A Gps value becomes latitude,longitude,altitude. Any other value uses its string
            // form, so null becomes "null".
            if (v instanceof Gps) {
                Gps gps = (Gps) v;
                options.add("meta." + e.getKey() + "=" + gps.getLatitude() + "," + gps.getLongitude() + "," + gps.getAltitude());
            } else {
                options.add("meta." + e.getKey() + "=" + v);
            }
        }
        return options.toArray(new String[0]);
    }

    @Override
    public void onEditorError(int error) {
        finish(ExportManager.ACTION_ERROR, error);
    }

    @Override
    public void onEditorEnd() {
        // Success needs the output file to exist; without it the export counts as interrupted. The
        // final size is broadcast before FINISH.
        if (new File(mRequest.getOutput()).exists()) {
            reportSize();
            finish(ExportManager.ACTION_FINISH, 0);
        } else {
            finish(ExportManager.ACTION_ERROR, ERROR_INTERRUPTED);
        }
    }

    @Override
    public void onEditorCanceled() {
        finish(ExportManager.ACTION_CANCEL, 0);
    }

    @Override
    public void onEditorProgress(double percent) {
        Intent intent = newIntent(ExportManager.ACTION_PROGRESS);
        // The percent is rounded to an int: 42.6 gives 43 and 42.4 gives 42.
        intent.putExtra(ExportManager.EXTRA_PROGRESS, (int) Math.round(percent));
        mContext.sendBroadcast(intent);
        // The size is checked on every progress tick but broadcast only when it has changed.
        reportSize();
    }

    private void reportSize() {
        long size = new File(mRequest.getOutput()).length();
        if (size != mLastSize) {
            mLastSize = size;
            Intent intent = newIntent(ExportManager.ACTION_FILE_SIZE);
            intent.putExtra(ExportManager.EXTRA_PATH, mRequest.getOutput());
            intent.putExtra(ExportManager.EXTRA_SIZE, size);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Synchronized together with mSent, so end, cancel and error callbacks racing each other still
     * yield a single broadcast.
     */
    private synchronized void finish(String action, int error) {
        if (mSent) {
            return;
        }
        mSent = true;
        if (mTaskMap != null) {
            mTaskMap.remove(this);
        }
        if (ExportManager.ACTION_CANCEL.equals(action) || ExportManager.ACTION_ERROR.equals(action)) {
            // A stopped or failed export leaves no partial file behind.
            new File(mRequest.getOutput()).delete();
        }
        // Only ERROR carries an error code; FINISH and CANCEL carry just the id.
        Intent intent = newIntent(action);
        if (ExportManager.ACTION_ERROR.equals(action)) {
            intent.putExtra(ExportManager.EXTRA_ERROR, error);
        }
        Log.i(TAG, action + " " + mRequest.getId() + " error=" + error);
        mContext.sendBroadcast(intent);
        mDone.countDown();
    }

    private Intent newIntent(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(ExportManager.EXTRA_ID, mRequest.getId());
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        return intent;
    }
}
