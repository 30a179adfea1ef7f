package com.melsatra.insta360moment.event;

/**
 * Step 2 of a third-party login: the platform's access token was fetched.
 */
public class AirThirdPartyLoginGetTokenEvent extends BaseEvent {

    public AirThirdPartyLoginGetTokenEvent(int eventId) {
        super(eventId);
    }
}
