/*
 * Event without payload; the int code goes straight to AirCommunityEvent.
 */
package com.melsatra.insta360moment.event;

public class AirCommunitySetPrivacyEvent extends AirCommunityEvent {

    public AirCommunitySetPrivacyEvent(int event) {
        super(event);
    }

}
