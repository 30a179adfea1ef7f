package com.melsatra.insta360moment.event;

/**
 * Answer of an account request that returns no data (captcha sent, password reset, sign-out);
 * mErrorMsg holds the server's message on error.
 */
public class AirAccountRequestEvent extends BaseEvent {

    public String mErrorMsg;

    public AirAccountRequestEvent(int eventId) {
        super(eventId);
    }
}
