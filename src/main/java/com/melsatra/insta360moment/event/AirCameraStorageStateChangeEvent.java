package com.melsatra.insta360moment.event;

/**
 * Posted (id -113) when the storage of the camera changes (card inserted, removed or written).
 */
public class AirCameraStorageStateChangeEvent extends BaseEvent {

    public AirCameraStorageStateChangeEvent(int eventId) {
        super(eventId);
    }
}
