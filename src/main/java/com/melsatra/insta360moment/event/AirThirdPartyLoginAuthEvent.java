package com.melsatra.insta360moment.event;

/**
 * Step 1 of a third-party login: the user's authorization (-18000: cancelled).
 */
public class AirThirdPartyLoginAuthEvent extends BaseEvent {

    public AirThirdPartyLoginAuthEvent(int eventId) {
        super(eventId);
    }
}
