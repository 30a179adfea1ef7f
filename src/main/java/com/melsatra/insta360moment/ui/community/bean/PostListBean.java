package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of posts (feed, a tag's posts, a user's posts). The data holds the posts under
 * "list" (or "posts"); the id of the last post is the key for the next page.
 */
public class PostListBean extends BaseApiResultData {

    public List<PostBean> mPosts = new ArrayList<>();
    /**
     * Id of the last post of this page, or null for an empty page.
     */
    public String mLastId;
    public int mTotal;

    public PostListBean(JSONObject data) {
        super(data);
        JSONArray list = JsonFields.getArray(mJsonData, "list", "posts", "items");
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item != null) {
                mPosts.add(new PostBean(item));
            }
        }
        mLastId = mPosts.isEmpty() ? null : mPosts.get(mPosts.size() - 1).mPostId;
        mTotal = mJsonData.containsKey("total") ? JsonFields.getInt(mJsonData, "total") : mPosts.size();
    }
}
