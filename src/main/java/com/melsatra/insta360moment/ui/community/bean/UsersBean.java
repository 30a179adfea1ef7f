package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * Users found by a user search.
 */
public class UsersBean extends UserListBean {

    public UsersBean(JSONObject data) {
        super(data);
    }
}
