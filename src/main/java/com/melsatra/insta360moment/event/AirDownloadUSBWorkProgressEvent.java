/*
 * Pairs one AirWork with an int progress value, passing the event code to BaseEvent; the progress
 * scale is not fixed here, and the value defaults to 0.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.model.AirWork;

public class AirDownloadUSBWorkProgressEvent extends BaseEvent {

    private AirWork mAirWork;
    private int mProgress;

    public AirDownloadUSBWorkProgressEvent(int event) {
        super(event);
    }

    public void setAirWork(AirWork airWork) {
        mAirWork = airWork;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
