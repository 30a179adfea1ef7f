package com.melsatra.insta360moment.event;

/**
 * Answer of binding an email to a third-party login: the session on success; on 1009 the platform and name the email is already bound to.
 */
public class AirAccountDoBindEvent extends BaseEvent {

    public String mAccount;
    public String mToken;
    public String mPasswordTag;
    public String mPlatform;
    public String mBindName;
    public int mUid;

    public AirAccountDoBindEvent(int eventId) {
        super(eventId);
    }
}
