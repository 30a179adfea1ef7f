package com.melsatra.insta360moment.event;

/**
 * Result of a firmware upload to the camera: error code 0, or -17004 when the upload failed.
 */
public class AirUploadFirmwareEvent extends BaseEvent {

    public AirUploadFirmwareEvent(int eventId) {
        super(eventId);
    }
}
