package com.melsatra.insta360moment.event;

/**
 * Progress of a firmware upload to the camera, in percent.
 */
public class AirUploadFirmwareProgressEvent extends BaseEvent {

    public int mProgress;

    public AirUploadFirmwareProgressEvent(int eventId) {
        super(eventId);
    }
}
