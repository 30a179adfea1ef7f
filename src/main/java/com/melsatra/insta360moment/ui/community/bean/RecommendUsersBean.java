package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Users the server recommends on the empty user search.
 */
public class RecommendUsersBean extends UserListBean {

    public RecommendUsersBean(JSONObject data) {
        super(data);
    }
}
