/*
 * Carries a single AirWork with the int event code passed to BaseEvent; unlike the progress event,
 * it holds no progress value.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.model.AirWork;

public class AirDownloadUSBWorkResultEvent extends BaseEvent {

    private AirWork mAirWork;

    public AirDownloadUSBWorkResultEvent(int event) {
        super(event);
    }

    public void setAirWork(AirWork airWork) {
        mAirWork = airWork;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }
}
