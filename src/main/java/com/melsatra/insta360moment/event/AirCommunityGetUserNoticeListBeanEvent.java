/*
 * Carries a NotificationsBean with the int event code passed to AirCommunityEvent; the bean is
 * filled in after construction, and getNotificationsBean returns null if that step was skipped.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.NotificationsBean;

public class AirCommunityGetUserNoticeListBeanEvent extends AirCommunityEvent {

    private NotificationsBean mNotificationsBean;

    public AirCommunityGetUserNoticeListBeanEvent(int event) {
        super(event);
    }

    public NotificationsBean getNotificationsBean() {
        return mNotificationsBean;
    }

    public void setNotificationsBean(NotificationsBean notificationsBean) {
        this.mNotificationsBean = notificationsBean;
    }

}
