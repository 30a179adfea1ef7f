package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Tags found by a tag search.
 */
public class TagsBean extends TagListBean {

    public TagsBean(JSONObject data) {
        super(data);
    }
}
