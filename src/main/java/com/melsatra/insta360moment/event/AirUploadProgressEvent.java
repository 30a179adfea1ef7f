package com.melsatra.insta360moment.event;

/**
 * Upload progress in percent of the file's estimated size (0..100).
 */
public class AirUploadProgressEvent extends BaseEvent {

    private int mProgress;

    public AirUploadProgressEvent(int event) {
        super(event);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
