package com.melsatra.insta360moment.ui.freecapture.utils;

/**
 * Audio side of the free-capture / bullet-time players: the background music played beside the
 * video, and the kinds of edit the bullet-time player applies.
 */
public class AVFramePlayer {

    /**
     * What an edit of the bullet-time player applies to.
     */
    public enum OperationMode {
        PLAY,
        RECORD,
        TRIM
    }

    private final INSBGMControler mBGMControler;

    public AVFramePlayer(float bgmWeight) {
        mBGMControler = new INSBGMControler(bgmWeight);
    }

    public INSBGMControler getINSBGMControler() {
        return mBGMControler;
    }

    public void release() {
        mBGMControler.release();
    }
}
