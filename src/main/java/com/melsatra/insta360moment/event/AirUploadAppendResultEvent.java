package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.UploadParams;

/**
 * Result of one appended block: 0 with the position the next block starts at, or -17003 (error
 * -9998) with the unchanged params so the caller can retry from the same position.
 */
public class AirUploadAppendResultEvent extends BaseShareEvent {

    private long mNextPosition;
    private UploadParams mUploadParams;

    public AirUploadAppendResultEvent(int event) {
        super(event);
    }

    public long getNextPosition() {
        return mNextPosition;
    }

    public void setNextPosition(long nextPosition) {
        mNextPosition = nextPosition;
    }

    public UploadParams getUploadParams() {
        return mUploadParams;
    }

    public void setUploadParams(UploadParams uploadParams) {
        mUploadParams = uploadParams;
    }
}
