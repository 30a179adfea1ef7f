/*
 * No payload; the int code is the only data, handed to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirGyroCalibrationEvent extends BaseEvent {

    public AirGyroCalibrationEvent(int event) {
        super(event);
    }

}
