/*
 * Event without payload; its int code is forwarded to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirSettingUpdateEvent extends BaseEvent {

    public AirSettingUpdateEvent(int event) {
        super(event);
    }

}
