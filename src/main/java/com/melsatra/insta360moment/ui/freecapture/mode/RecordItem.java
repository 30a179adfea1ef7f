package com.melsatra.insta360moment.ui.freecapture.mode;

import java.io.Serializable;

/**
 * One recording made while playing: from start to stop (ms of the source) at a speed.
 */
public class RecordItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long mStartPosition;
    public long mStopPosition;
    public float mSpeed;

    public RecordItem(long startPosition, long stopPosition, float speed) {
        mStartPosition = startPosition;
        mStopPosition = stopPosition;
        mSpeed = speed;
    }
}
