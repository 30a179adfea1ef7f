package com.melsatra.insta360moment.event;

/**
 * Follow state of one user after checkFollow, doFollow or undoFollow. On an error the state is
 * the one that was asked for before the request, so views can roll back.
 */
public class AirCommunityFollowEvent extends AirCommunityEvent {

    private int mUserId;
    private boolean mIsFollowed;

    public AirCommunityFollowEvent(int event) {
        super(event);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public boolean isFollowed() {
        return mIsFollowed;
    }

    public void setFollowed(boolean followed) {
        mIsFollowed = followed;
    }
}
