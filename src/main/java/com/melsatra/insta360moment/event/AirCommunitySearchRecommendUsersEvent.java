/*
 * Carries a RecommendUsersBean next to the int event code forwarded to AirCommunityEvent; it has
 * the same shape as the recommended-tags event, and the bean reads as null until its setter runs.
 */
package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.RecommendUsersBean;

public class AirCommunitySearchRecommendUsersEvent extends AirCommunityEvent {

    private RecommendUsersBean mRecommendUsersBean;

    public AirCommunitySearchRecommendUsersEvent(int event) {
        super(event);
    }

    public RecommendUsersBean getRecommendUsersBean() {
        return mRecommendUsersBean;
    }

    public void setRecommendUsersBean(RecommendUsersBean recommendUsersBean) {
        mRecommendUsersBean = recommendUsersBean;
    }
}
