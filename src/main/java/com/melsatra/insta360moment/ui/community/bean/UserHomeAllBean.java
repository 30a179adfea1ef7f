package com.melsatra.insta360moment.ui.community.bean;

/**
 * Everything UserHomeActivity shows: the profile, the posts and whether the signed-in user
 * follows this user. Put together by AirCommunityController from three answers.
 */
public class UserHomeAllBean {

    public UserHomeInfoBean mUserHomeInfoBean;
    public UserHomePostsBean mUserHomePostsBean;
    public boolean mIsFollowed;

    public UserHomeAllBean(UserHomeInfoBean userHomeInfoBean, UserHomePostsBean userHomePostsBean, boolean isFollowed) {
        mUserHomeInfoBean = userHomeInfoBean;
        mUserHomePostsBean = userHomePostsBean;
        mIsFollowed = isFollowed;
    }
}
