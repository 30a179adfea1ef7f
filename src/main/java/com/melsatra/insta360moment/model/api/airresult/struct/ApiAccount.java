/*
 * Maps a profile object from the server's snake_case keys onto camelCase fields; being
 * Serializable, an instance can go through Java serialization, and the no-arg constructor gives an
 * empty profile.
 */
package com.melsatra.insta360moment.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A user's public profile as the server sends it (getProfile, user lists, post authors).
 */
public class ApiAccount implements Serializable {

    public int id;
    public String nickname;
    public String avatar;
    public String description;
    public int gender;
    public String email;
    public int likedCount;
    public int followsCount;
    public int followerCount;
    public int postCount;
    public boolean followed;

    public ApiAccount() {
    }

    public ApiAccount(JSONObject json) {
        // A null object leaves every field at its default (0, null, false), as the no-arg
        // constructor does.
        if (json == null) {
            return;
        }
        id = json.getIntValue("id");
        nickname = json.getString("nickname");
        avatar = json.getString("avatar");
        description = json.getString("description");
        gender = json.getIntValue("gender");
        email = json.getString("email");
        // Counts use getIntValue, so a missing key gives 0 rather than an error.
        likedCount = json.getIntValue("liked_count");
        followsCount = json.getIntValue("follows_count");
        followerCount = json.getIntValue("follower_count");
        postCount = json.getIntValue("post_count");
        // A missing "followed" key reads as false, meaning not followed.
        followed = json.getBooleanValue("followed");
    }
}
