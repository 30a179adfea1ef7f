package com.melsatra.insta360moment.event;

/**
 * Posted (id -115) when an operation sent to the camera fails; the error code tells which.
 */
public class AirCameraOperationFailEvent extends BaseEvent {

    public AirCameraOperationFailEvent(int eventId) {
        super(eventId);
    }
}
