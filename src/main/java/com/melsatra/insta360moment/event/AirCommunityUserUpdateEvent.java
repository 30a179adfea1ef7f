/*
 * Names a user by int id alongside the event code given to AirCommunityEvent; an unset id reads as
 * 0.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityUserUpdateEvent extends AirCommunityEvent {

    private int mUserId;

    public AirCommunityUserUpdateEvent(int event) {
        super(event);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

}
