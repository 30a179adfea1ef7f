package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The posts a user shared (UserHomeActivity, ContentPublishedActivity).
 */
public class UserHomePostsBean extends PostListBean {

    public UserHomePostsBean(JSONObject data) {
        super(data);
    }
}
