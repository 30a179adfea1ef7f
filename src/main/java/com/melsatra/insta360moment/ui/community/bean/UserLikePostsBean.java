package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The posts a user liked.
 */
public class UserLikePostsBean extends PostListBean {

    public UserLikePostsBean(JSONObject data) {
        super(data);
    }
}
