package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.ui.community.bean.struct.User;

import java.util.ArrayList;
import java.util.List;

/**
 * One community post: its author, texts, cover and counters. Built from one list item, or from
 * the answer of getPostInfo (whose data is the post itself or holds it under "post").
 */
public class PostBean extends BaseApiResultData {

    public String mPostId;
    public String mTitle;
    public String mDescription;
    public String mCoverUrl;
    public String mUrl;
    public List<String> mTags = new ArrayList<>();
    public int mLikeCount;
    public int mCommentCount;
    public long mCreateTime;
    public boolean mIsPublic = true;
    public User mUser;

    public PostBean(JSONObject data) {
        super(data);
        JSONObject post = JsonFields.getObject(mJsonData, "post");
        if (post == null) {
            post = mJsonData;
        }
        mPostId = JsonFields.getString(post, "post_id", "id");
        mTitle = JsonFields.getString(post, "title");
        mDescription = JsonFields.getString(post, "description", "content");
        // The cover and the file come as objects holding their url, or as plain urls.
        JSONObject cover = JsonFields.getObject(post, "cover");
        mCoverUrl = cover != null ? JsonFields.getString(cover, "url") : JsonFields.getString(post, "cover", "cover_url", "thumbnail");
        JSONObject file = JsonFields.getObject(post, "file");
        mUrl = file != null ? JsonFields.getString(file, "url") : JsonFields.getString(post, "url", "file_url");
        JSONArray tags = JsonFields.getArray(post, "tags");
        for (Object tag : tags) {
            mTags.add(String.valueOf(tag));
        }
        mLikeCount = JsonFields.getInt(post, "like_count", "likes");
        mCommentCount = JsonFields.getInt(post, "comment_count", "comments");
        mCreateTime = JsonFields.getLong(post, "create_time", "created_at", "time");
        if (post.containsKey("public") || post.containsKey("is_public")) {
            mIsPublic = JsonFields.getBoolean(post, "public", "is_public");
        }
        JSONObject user = JsonFields.getObject(post, "user", "author", "account");
        mUser = user == null ? new User() : new User(user);
        if (mUser.mUserId == 0) {
            mUser.mUserId = JsonFields.getInt(post, "user_id", "uid");
        }
    }
}
