/*
 * No payload; only the int code reaches the BaseEvent constructor.
 */
package com.melsatra.insta360moment.event;

public class AirNewFirmwareVersionDetectedEvent extends BaseEvent{

    public AirNewFirmwareVersionDetectedEvent(int event) {
        super(event);
    }

}
