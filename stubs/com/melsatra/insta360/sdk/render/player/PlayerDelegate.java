// Stand-in for the renderer SDK's PlayerDelegate (com.melsatra.insta360.sdk.render, not published): the
// handle the app uses to control the video that feeds the panorama texture.
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public class PlayerDelegate {

    private final ISurfacePlayer mPlayer;
    private ISurfacePlayer.OnPreparedListener mOnPreparedListener;
    private ISurfacePlayer.OnStateChangedListener mOnStateChangedListener;
    private ISurfacePlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private float mVolume = 1f;

    public PlayerDelegate(ISurfacePlayer player) {
        mPlayer = player;
        if (player instanceof SurfacePlayer) {
            ((SurfacePlayer) player).setCallback(new SurfacePlayer.Callback() {
                @Override
                public void onPrepared() {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mPlayer);
                    }
                }

                @Override
                public void onPlaying() {
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onPlaying();
                    }
                }

                @Override
                public void onPaused() {
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onPaused();
                    }
                }

                @Override
                public void onStopped() {
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onStopped();
                    }
                }

                @Override
                public void onPositionChanged(long position, long duration) {
                    if (mOnStateChangedListener != null) {
                        mOnStateChangedListener.onPositionChanged(position, duration);
                    }
                }

                @Override
                public void onSeekComplete() {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mPlayer);
                    }
                }
            });
        }
    }

    /**
     * Called by the source manager once a video source is loaded; a still clears the player.
     */
    public void openVideo(long durationMs) {
        if (mPlayer instanceof SurfacePlayer) {
            ((SurfacePlayer) mPlayer).setDataSource(durationMs);
        }
    }

    public void closeVideo() {
        if (mPlayer instanceof SurfacePlayer) {
            ((SurfacePlayer) mPlayer).clearDataSource();
        }
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void seekTo(long position) {
        if (mPlayer instanceof SurfacePlayer) {
            ((SurfacePlayer) mPlayer).seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mPlayer instanceof SurfacePlayer && ((SurfacePlayer) mPlayer).isPlaying();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.start();
    }

    public void stop() {
        if (mPlayer instanceof SurfacePlayer) {
            ((SurfacePlayer) mPlayer).stop();
        } else {
            mPlayer.pause();
        }
    }

    public ISurfacePlayer getPlayer() {
        return mPlayer;
    }

    public long getCurrentPosition() {
        return mPlayer instanceof SurfacePlayer ? ((SurfacePlayer) mPlayer).getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPlayer instanceof SurfacePlayer ? ((SurfacePlayer) mPlayer).getDuration() : 0;
    }

    public void setVolume(float volume) {
        mVolume = Math.max(0f, Math.min(1f, volume));
    }

    public float getVolume() {
        return mVolume;
    }
}
