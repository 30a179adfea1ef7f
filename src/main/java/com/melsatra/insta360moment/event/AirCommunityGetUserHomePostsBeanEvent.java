/*
 * Couples the int event code passed to AirCommunityEvent with a UserHomePostsBean; the bean is
 * assigned after construction through setUserHomePostsBean and is null before that call.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.UserHomePostsBean;

public class AirCommunityGetUserHomePostsBeanEvent extends AirCommunityEvent {

    private UserHomePostsBean mUserHomePostsBean;

    public AirCommunityGetUserHomePostsBeanEvent(int event) {
        super(event);
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }

    public void setUserHomePostsBean(UserHomePostsBean userHomePostsBean) {
        this.mUserHomePostsBean = userHomePostsBean;
    }
}
