/*
 * Wraps a community User payload with an int event code forwarded to AirCommunityEvent; getUser
 * yields null until setUser runs.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.struct.User;

public class AirCommunityGetUserEvent extends AirCommunityEvent {

    private User user;

    public AirCommunityGetUserEvent(int event) {
        super(event);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
