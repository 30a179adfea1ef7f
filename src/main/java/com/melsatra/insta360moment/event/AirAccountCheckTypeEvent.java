package com.melsatra.insta360moment.event;

/**
 * Answer of checkType for an email: type "signup" (email account) or "bind" (third-party account, with platform and bind name); error 1001 when the email has no account.
 */
public class AirAccountCheckTypeEvent extends BaseEvent {

    public String mType;
    public String mPlatform;
    public String mBindName;

    public AirAccountCheckTypeEvent(int eventId) {
        super(eventId);
    }
}
