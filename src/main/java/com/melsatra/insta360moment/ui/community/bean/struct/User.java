package com.melsatra.insta360moment.ui.community.bean.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.ui.community.bean.JsonFields;

/**
 * One community user as the server lists it (search results, post authors, tag starters,
 * notice senders).
 */
public class User {

    public int mUserId;
    public String mNickName;
    public String mAvatarUrl;
    public String mDescription;
    public int mFollowerCount;
    public int mPostCount;
    /**
     * Whether the signed-in user follows this one; false when signed out.
     */
    public boolean mIsFollowed;

    public User() {
    }

    public User(JSONObject json) {
        mUserId = JsonFields.getInt(json, "user_id", "id", "uid");
        mNickName = JsonFields.getString(json, "nickname", "nick_name", "username");
        mAvatarUrl = JsonFields.getString(json, "avatar", "avatar_url");
        mDescription = JsonFields.getString(json, "description");
        mFollowerCount = JsonFields.getInt(json, "follower_count", "followers");
        mPostCount = JsonFields.getInt(json, "post_count", "share_count");
        mIsFollowed = JsonFields.getBoolean(json, "followed", "is_followed", "is_follow");
    }
}
