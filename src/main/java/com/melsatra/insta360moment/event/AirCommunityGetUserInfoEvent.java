/*
 * Carries a UserHomeInfoBean with the int event code forwarded to AirCommunityEvent; its fields
 * match AirCommunityGetUserHomeUserBeanEvent, but it is a distinct type, and the bean is null
 * until set.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.UserHomeInfoBean;

public class AirCommunityGetUserInfoEvent extends AirCommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public AirCommunityGetUserInfoEvent(int event) {
        super(event);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        this.mUserHomeInfoBean = userHomeInfoBean;
    }

}
