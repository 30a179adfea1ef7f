/*
 * Pairs an int event code, passed unchanged to the AirCommunityEvent constructor, with a
 * TagRecentPostsBean payload; getTagRecentPostsBean returns null if the setter was never called.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.TagRecentPostsBean;

public class AirCommunityGetTagRecentPostsEvent extends AirCommunityEvent {

    private TagRecentPostsBean mTagRecentPostsBean;

    public AirCommunityGetTagRecentPostsEvent(int event) {
        super(event);
    }

    public TagRecentPostsBean getTagRecentPostsBean() {
        return mTagRecentPostsBean;
    }

    public void setTagRecentPostsBean(TagRecentPostsBean tagRecentPostsBean) {
        this.mTagRecentPostsBean = tagRecentPostsBean;
    }

}
