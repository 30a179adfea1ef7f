/*
 * Holds a UserHomeAllBean payload next to the int event code given to the AirCommunityEvent
 * constructor; the payload is optional and reads back as null unless set.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.UserHomeAllBean;

public class AirCommunityGetUserHomeAllBeanEvent extends AirCommunityEvent {

    private UserHomeAllBean mUserHomeAllBean;

    public AirCommunityGetUserHomeAllBeanEvent(int event) {
        super(event);
    }

    public UserHomeAllBean getUserHomeAllBean() {
        return mUserHomeAllBean;
    }

    public void setUserHomeAllBean(UserHomeAllBean userHomeAllBean) {
        this.mUserHomeAllBean = userHomeAllBean;
    }
}
