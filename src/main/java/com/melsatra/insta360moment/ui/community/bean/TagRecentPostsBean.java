package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The newest posts of one tag.
 */
public class TagRecentPostsBean extends PostListBean {

    public TagRecentPostsBean(JSONObject data) {
        super(data);
    }
}
