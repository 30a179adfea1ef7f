/*
 * Event without payload; the int code goes straight to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirSettingAboutUpdateEvent extends BaseEvent {

    public AirSettingAboutUpdateEvent(int event) {
        super(event);
    }

}
