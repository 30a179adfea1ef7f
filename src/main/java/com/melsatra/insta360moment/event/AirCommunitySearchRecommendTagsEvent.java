/*
 * Carries a RecommendTagsBean with the int event code handed to the AirCommunityEvent constructor;
 * the bean is assigned through setRecommendTagsBean after construction and is null before that.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.RecommendTagsBean;

public class AirCommunitySearchRecommendTagsEvent extends AirCommunityEvent {

    private RecommendTagsBean mRecommendTagsBean;

    public AirCommunitySearchRecommendTagsEvent(int event) {
        super(event);
    }

    public RecommendTagsBean getRecommendTagsBean() {
        return mRecommendTagsBean;
    }

    public void setRecommendTagsBean(RecommendTagsBean recommendTagsBean) {
        mRecommendTagsBean = recommendTagsBean;
    }
}
