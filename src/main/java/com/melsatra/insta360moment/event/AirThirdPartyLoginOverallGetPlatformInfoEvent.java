package com.melsatra.insta360moment.event;

/**
 * Outcome of a whole third-party login (all steps): the platform profile on success, else the failing step's error code.
 */
public class AirThirdPartyLoginOverallGetPlatformInfoEvent extends BaseEvent {

    public String mBindName;
    public String mToken;
    public String mAvatar;
    public String mUserData;

    public AirThirdPartyLoginOverallGetPlatformInfoEvent(int eventId) {
        super(eventId);
    }
}
