package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * A user's profile (getProfile): name, avatar, description and counters. The data is the
 * profile itself or holds it under "user"/"profile".
 */
public class UserHomeInfoBean extends BaseApiResultData {

    public int mUserId;
    public String mNickName;
    public String mAvatarUrl;
    public String mDescription;
    public long mLikedCount;
    public int mFollowsCount;
    public int mFollowerCount;
    public int mPostCount;

    public UserHomeInfoBean(JSONObject data) {
        super(data);
        JSONObject user = JsonFields.getObject(mJsonData, "user", "profile", "account");
        if (user == null) {
            user = mJsonData;
        }
        mUserId = JsonFields.getInt(user, "user_id", "id", "uid");
        mNickName = JsonFields.getString(user, "nickname", "nick_name", "username");
        mAvatarUrl = JsonFields.getString(user, "avatar", "avatar_url");
        mDescription = JsonFields.getString(user, "description");
        mLikedCount = JsonFields.getLong(user, "liked_count", "like_count", "likes");
        mFollowsCount = JsonFields.getInt(user, "follows_count", "follow_count", "follows");
        mFollowerCount = JsonFields.getInt(user, "follower_count", "followers");
        mPostCount = JsonFields.getInt(user, "post_count", "share_count");
    }
}
