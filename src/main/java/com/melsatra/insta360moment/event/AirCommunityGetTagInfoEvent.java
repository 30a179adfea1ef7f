package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.TagInfoBean;

/**
 * Carries a tag's header (cover, starter, description). Null when the request failed.
 */
public class AirCommunityGetTagInfoEvent extends AirCommunityEvent {

    private TagInfoBean mTagInfoBean;

    public AirCommunityGetTagInfoEvent(int event) {
        super(event);
    }

    public TagInfoBean getTagInfoBean() {
        return mTagInfoBean;
    }

    public void setTagInfoBean(TagInfoBean tagInfoBean) {
        mTagInfoBean = tagInfoBean;
    }
}
