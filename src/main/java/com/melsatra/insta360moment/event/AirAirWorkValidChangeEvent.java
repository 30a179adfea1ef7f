package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.manager.model.AirWork;

/**
 * Posted (id -118) when an AirWork is marked valid or invalid; the work itself tells which.
 */
public class AirAirWorkValidChangeEvent extends BaseEvent {

    private AirWork mAirWork;

    public AirAirWorkValidChangeEvent(int eventId) {
        super(eventId);
    }

    public void setAirWork(AirWork airWork) {
        mAirWork = airWork;
    }

    public AirWork getAirWork() {
        return mAirWork;
    }
}
