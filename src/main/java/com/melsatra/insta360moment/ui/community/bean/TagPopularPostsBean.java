package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The popular posts of one tag.
 */
public class TagPopularPostsBean extends PostListBean {

    public TagPopularPostsBean(JSONObject data) {
        super(data);
    }
}
