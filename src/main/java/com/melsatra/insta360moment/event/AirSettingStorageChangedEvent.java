/*
 * No fields of its own; the int code is passed to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirSettingStorageChangedEvent extends BaseEvent {

    public AirSettingStorageChangedEvent(int event) {
        super(event);
    }

}
