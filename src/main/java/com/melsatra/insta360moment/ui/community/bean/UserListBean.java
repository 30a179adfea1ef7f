package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.ui.community.bean.struct.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users under "list" (or "users").
 */
public class UserListBean extends BaseApiResultData {

    public List<User> mUsers = new ArrayList<>();

    public UserListBean(JSONObject data) {
        super(data);
        JSONArray list = JsonFields.getArray(mJsonData, "list", "users", "items");
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item != null) {
                mUsers.add(new User(item));
            }
        }
    }
}
