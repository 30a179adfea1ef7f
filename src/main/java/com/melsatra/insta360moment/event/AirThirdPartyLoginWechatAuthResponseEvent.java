package com.melsatra.insta360moment.event;

/**
 * WeChat's answer to an authorization request (code and state; error -2 when the user cancelled).
 */
public class AirThirdPartyLoginWechatAuthResponseEvent extends BaseEvent {

    public String mCode;
    public String mState;

    public AirThirdPartyLoginWechatAuthResponseEvent(int eventId) {
        super(eventId);
    }
}
