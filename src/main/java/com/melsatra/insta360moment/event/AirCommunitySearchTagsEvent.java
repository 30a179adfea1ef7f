/*
 * Pairs a TagsBean payload with the int event code passed to AirCommunityEvent; getTagsBean
 * returns null until setTagsBean is called.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.TagsBean;

public class AirCommunitySearchTagsEvent extends AirCommunityEvent {

    private TagsBean mTagsBean;

    public AirCommunitySearchTagsEvent(int event) {
        super(event);
    }

    public TagsBean getTagsBean() {
        return mTagsBean;
    }

    public void setTagsBean(TagsBean tagsBean) {
        mTagsBean = tagsBean;
    }
}
