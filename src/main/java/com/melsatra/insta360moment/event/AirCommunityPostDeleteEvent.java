/*
 * Identifies a post by String id together with an int event code forwarded to AirCommunityEvent;
 * the id starts null.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityPostDeleteEvent extends AirCommunityEvent {

    private String mPostId;

    public AirCommunityPostDeleteEvent(int event) {
        super(event);
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        this.mPostId = postId;
    }

}
