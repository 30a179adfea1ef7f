/*
 * Carries a single PostBean along with the int event code forwarded to AirCommunityEvent; the bean
 * is null until setPostBean assigns it.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.PostBean;

public class AirCommunityPostBeanEvent extends AirCommunityEvent {

    private PostBean mPostBean;

    public AirCommunityPostBeanEvent(int event) {
        super(event);
    }

    public PostBean getPostBean() {
        return mPostBean;
    }

    public void setPostBean(PostBean postBean) {
        mPostBean = postBean;
    }

}
