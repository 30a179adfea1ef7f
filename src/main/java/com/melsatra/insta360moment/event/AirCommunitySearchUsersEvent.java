/*
 * Pairs a UsersBean payload with the int event code forwarded to AirCommunityEvent; the payload is
 * null unless setUsersBean was called.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.UsersBean;

public class AirCommunitySearchUsersEvent extends AirCommunityEvent {

    private UsersBean mUsersBean;

    public AirCommunitySearchUsersEvent(int event) {
        super(event);
    }

    public UsersBean getUsersBean() {
        return mUsersBean;
    }

    public void setUsersBean(UsersBean usersBean) {
        mUsersBean = usersBean;
    }
}
