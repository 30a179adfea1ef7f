package com.melsatra.insta360moment.event;

/**
 * Answer of the device-serial check in front of email sign-up (0: the serial may sign up).
 */
public class AccountCheckSerialEvent extends BaseEvent {

    public AccountCheckSerialEvent(int eventId) {
        super(eventId);
    }
}
