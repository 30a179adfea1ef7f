/*
 * Carries a UserHomeInfoBean together with an int event code forwarded to AirCommunityEvent; the
 * same bean type also travels in AirCommunityGetUserInfoEvent, a separate class with identical
 * fields.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.UserHomeInfoBean;

public class AirCommunityGetUserHomeUserBeanEvent extends AirCommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public AirCommunityGetUserHomeUserBeanEvent(int event) {
        super(event);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        this.mUserHomeInfoBean = userHomeInfoBean;
    }
}
