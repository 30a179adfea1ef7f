package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.ui.community.bean.PostListBean;

/**
 * Carries one page of the community feed. The bean is null when the request failed.
 */
public class AirCommunityGetPostsEvent extends AirCommunityEvent {

    private PostListBean mPostListBean;

    public AirCommunityGetPostsEvent(int event) {
        super(event);
    }

    public PostListBean getPostListBean() {
        return mPostListBean;
    }

    public void setPostListBean(PostListBean postListBean) {
        mPostListBean = postListBean;
    }
}
