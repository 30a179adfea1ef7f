/*
 * Carries only the int event code, forwarded to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirSettingSelectionUpdateEvent extends BaseEvent {

    public AirSettingSelectionUpdateEvent(int event) {
        super(event);
    }

}
