package com.melsatra.insta360moment.event;

/**
 * Posted (id -100) when the camera status (ABSENT, PLUGIN, READY) changes; read it from AirCamera.
 */
public class AirCameraStatusChangeEvent extends BaseEvent {

    public AirCameraStatusChangeEvent(int eventId) {
        super(eventId);
    }
}
