/*
 * Attaches a UserLikePostsBean payload to the int event code handed to the AirCommunityEvent
 * constructor; the payload is set after construction and reads as null until setUserLikePostsBean
 * is called.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.UserLikePostsBean;

public class AirCommunityGetUserLikePostsBeanEvent extends AirCommunityEvent {

    private UserLikePostsBean mUserLikePostsBean;

    public AirCommunityGetUserLikePostsBeanEvent(int event) {
        super(event);
    }

    public UserLikePostsBean getUserLikePostsBean() {
        return mUserLikePostsBean;
    }

    public void setUserLikePostsBean(UserLikePostsBean UserLikePostsBean) {
        this.mUserLikePostsBean = UserLikePostsBean;
    }

}
