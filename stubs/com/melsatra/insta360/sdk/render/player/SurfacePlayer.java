// Stand-in for the renderer SDK's default video player (com.melsatra.insta360.sdk.render, not published).
// No decoder is available off the device, so it plays a clock: the position runs from 0 to the
// duration read from the file's header while playing, and stops, pauses, seeks and loops like a player.
package com.melsatra.insta360.sdk.render.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class SurfacePlayer implements ISurfacePlayer {

    private static final long TICK_MS = 200;

    /**
     * What the player reports back to its delegate.
     */
    interface Callback {
        void onPrepared();

        void onPlaying();

        void onPaused();

        void onStopped();

        void onPositionChanged(long position, long duration);

        void onSeekComplete();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    private long mDuration;
    private long mPositionAtStart;
    private long mStartUptime;
    private boolean mPrepared;
    private boolean mHasSource;
    private boolean mPlaying;
    private boolean mLooping;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            long position = getCurrentPosition();
            if (!mLooping && position >= mDuration) {
                mPlaying = false;
                mPositionAtStart = mDuration;
                if (mCallback != null) {
                    mCallback.onPositionChanged(mDuration, mDuration);
                    mCallback.onStopped();
                }
                return;
            }
            if (mCallback != null) {
                mCallback.onPositionChanged(position, mDuration);
            }
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Opens a source of the given length; the player reports prepared on the main thread.
     */
    void setDataSource(long durationMs) {
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mDuration = Math.max(0, durationMs);
        mPositionAtStart = 0;
        mHasSource = true;
        prepareAsync();
    }

    /**
     * Drops the source (a still is shown instead of a video).
     */
    void clearDataSource() {
        destroy();
        mHasSource = false;
        mDuration = 0;
        mPositionAtStart = 0;
    }

    private void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mHasSource || mPrepared) {
                    return;
                }
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.onPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mPositionAtStart >= mDuration) {
            mPositionAtStart = 0;
        }
        mPlaying = true;
        mStartUptime = SystemClock.uptimeMillis();
        if (mCallback != null) {
            mCallback.onPlaying();
        }
        mHandler.postDelayed(mTick, TICK_MS);
    }

    @Override
    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPositionAtStart = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        if (mCallback != null) {
            mCallback.onPaused();
        }
    }

    void stop() {
        boolean wasActive = mPlaying || mPositionAtStart > 0;
        mPlaying = false;
        mPositionAtStart = 0;
        mHandler.removeCallbacks(mTick);
        if (wasActive && mCallback != null) {
            mCallback.onStopped();
        }
    }

    void seekTo(long position) {
        if (!mPrepared) {
            return;
        }
        mPositionAtStart = Math.max(0, Math.min(position, mDuration));
        mStartUptime = SystemClock.uptimeMillis();
        if (mCallback != null) {
            mCallback.onSeekComplete();
            mCallback.onPositionChanged(mPositionAtStart, mDuration);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    boolean isPlaying() {
        return mPlaying;
    }

    long getDuration() {
        return mPrepared ? mDuration : 0;
    }

    long getCurrentPosition() {
        if (!mPrepared) {
            return 0;
        }
        if (!mPlaying) {
            return mPositionAtStart;
        }
        long position = mPositionAtStart + (SystemClock.uptimeMillis() - mStartUptime);
        if (position >= mDuration) {
            position = mLooping && mDuration > 0 ? position % mDuration : mDuration;
        }
        return position;
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mPrepared = false;
    }

    @Override
    public void initPlayer() {
        mPositionAtStart = 0;
        if (mHasSource) {
            prepareAsync();
        }
    }
}
