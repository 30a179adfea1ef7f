package com.melsatra.insta360moment.event;

/**
 * Answer of an email sign-in or sign-up: the new session (account, token, uid, password tag).
 */
public class AirAccountSignInEvent extends BaseEvent {

    public String mAccount;
    public String mToken;
    public String mPasswordTag;
    public int mUid;
    public String mErrorMsg;

    public AirAccountSignInEvent(int eventId) {
        super(eventId);
    }
}
