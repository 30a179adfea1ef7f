package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.camera.check.AirCameraCheck;

/**
 * Posted (id -101) when a camera check step finishes; mAirCameraCheck is the step that reported.
 */
public class AirCameraCheckStatusChangeEvent extends BaseEvent {

    public AirCameraCheck mAirCameraCheck;

    public AirCameraCheckStatusChangeEvent(int eventId) {
        super(eventId);
    }
}
