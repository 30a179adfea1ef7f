/*
 * Carries a String post id next to the int event code given to AirCommunityEvent; its fields match
 * AirCommunityPostDeleteEvent.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityPostUpdateEvent extends AirCommunityEvent {

    private String mPostId;

    public AirCommunityPostUpdateEvent(int event) {
        super(event);
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        this.mPostId = postId;
    }

}
