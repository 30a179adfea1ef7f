/*
 * Carries a TagPopularPostsBean along with the int event code passed to the AirCommunityEvent
 * constructor; the bean stays null until setTagPopularPostsBean is called, so readers must allow
 * for null.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.TagPopularPostsBean;

public class AirCommunityGetTagPopularPostsEvent extends AirCommunityEvent {

    private TagPopularPostsBean mTagPopularPostsBean;

    public AirCommunityGetTagPopularPostsEvent(int event) {
        super(event);
    }

    public TagPopularPostsBean getTagPopularPostsBean() {
        return mTagPopularPostsBean;
    }

    public void setTagPopularPostsBean(TagPopularPostsBean tagPopularPostsBean) {
        mTagPopularPostsBean = tagPopularPostsBean;
    }
}
