package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Tags the server recommends on the empty tag search.
 */
public class RecommendTagsBean extends TagListBean {

    public RecommendTagsBean(JSONObject data) {
        super(data);
    }
}
