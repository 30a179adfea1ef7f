/*
 * Event without payload; its int code is forwarded to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirLocationStatusChangedEvent extends BaseEvent {

    public AirLocationStatusChangedEvent(int event) {
        super(event);
    }

}
