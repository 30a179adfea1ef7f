package com.melsatra.insta360moment.util;

import android.os.Handler;
import android.os.Message;

/**
 * Smooth progress for exports whose engine reports rarely. Each run advances a simulated ratio a
 * little towards (but never past) 0.99, never shows less than the real progress set through
 * setRealProgress, sends it to the handler as message 65281 with a Float ratio in obj, and posts
 * itself again. The owner stops it with handler.removeCallbacksAndMessages(null).
 */
public class OverAllFakeProgressRunnable implements Runnable {

    public static final int MSG_PROGRESS = 65281;
    private static final long INTERVAL_MS = 100;
    private static final float MAX_FAKE = 0.99f;

    private final Handler mHandler;
    private volatile float mRealProgress;
    private float mFakeProgress;

    public OverAllFakeProgressRunnable(Handler handler) {
        mHandler = handler;
    }

    public void setRealProgress(float realProgress) {
        mRealProgress = Math.max(0f, Math.min(1f, realProgress));
    }

    /**
     * The next simulated value: a step of 1% of the remaining way to MAX_FAKE, at least the real
     * progress.
     */
    float nextProgress() {
        float fake = mFakeProgress + (MAX_FAKE - mFakeProgress) * 0.01f;
        mFakeProgress = Math.max(fake, mRealProgress);
        return mFakeProgress;
    }

    @Override
    public void run() {
        float progress = nextProgress();
        Message message = Message.obtain(mHandler, MSG_PROGRESS, Float.valueOf(progress));
        mHandler.sendMessage(message);
        if (progress < 1f) {
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    }
}
