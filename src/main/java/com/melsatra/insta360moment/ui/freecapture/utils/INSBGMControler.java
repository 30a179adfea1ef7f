package com.melsatra.insta360moment.ui.freecapture.utils;

import android.media.MediaPlayer;
import android.util.Log;

import com.melsatra.insta360moment.ui.freecapture.mode.Music;

/**
 * Background music of the free-capture preview: plays the chosen track beside the video, its volume
 * set by the mix weight (0 video only .. 1 music only).
 */
public class INSBGMControler {
    private static final String TAG = "INSBGMControler";

    private MediaPlayer mPlayer;
    private float mWeight;

    public INSBGMControler(float weight) {
        mWeight = weight;
    }

    /**
     * Switches to the track (no music stops the current one).
     */
    public void setMusic(Music music) {
        release();
        if (music == null || music.isNone()) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(music.getUrl());
            mPlayer.setLooping(true);
            mPlayer.setVolume(mWeight, mWeight);
            mPlayer.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + music.getUrl() + ": " + e);
            release();
        }
    }

    public void setWeight(float weight) {
        mWeight = Math.max(0f, Math.min(1f, weight));
        if (mPlayer != null) {
            mPlayer.setVolume(mWeight, mWeight);
        }
    }

    public float getWeight() {
        return mWeight;
    }

    public void start() {
        if (mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
