package com.melsatra.insta360moment.event;

/**
 * Answer of a third-party sign-in: the session on success; on 1001 (not bound yet) the third-party token, name and avatar the request was made with.
 */
public class AirAccountBindSignInEvent extends BaseEvent {

    public String mAccount;
    public String mToken;
    public String mPasswordTag;
    public String mBindName;
    public String mAvatar;
    public int mUid;

    public AirAccountBindSignInEvent(int eventId) {
        super(eventId);
    }
}
