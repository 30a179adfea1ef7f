package com.melsatra.insta360moment.event;

/**
 * Someone signed in or out.
 */
public class AirUserLoginStatusChangedEvent extends BaseEvent {

    public AirUserLoginStatusChangedEvent(int eventId) {
        super(eventId);
    }
}
