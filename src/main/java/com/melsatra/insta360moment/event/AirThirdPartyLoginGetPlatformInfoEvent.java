package com.melsatra.insta360moment.event;

/**
 * Step 3 of a third-party login: the user's platform profile (token to sign in with, name, avatar, whole profile JSON).
 */
public class AirThirdPartyLoginGetPlatformInfoEvent extends BaseEvent {

    public String mBindName;
    public String mToken;
    public String mAvatar;
    public String mUserData;

    public AirThirdPartyLoginGetPlatformInfoEvent(int eventId) {
        super(eventId);
    }
}
