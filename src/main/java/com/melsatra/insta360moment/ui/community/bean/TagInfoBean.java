package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.ui.community.bean.struct.User;

/**
 * A tag's header: its cover, description and the user who started it (may be null).
 */
public class TagInfoBean extends BaseApiResultData {

    public String mTag;
    public String mCoverUrl;
    public String mDescription;
    public int mPostCount;
    public User mStarter;

    public TagInfoBean(JSONObject data) {
        super(data);
        JSONObject info = JsonFields.getObject(mJsonData, "tag_info", "info");
        if (info == null) {
            info = mJsonData;
        }
        Object tag = info.get("tag");
        mTag = tag instanceof JSONObject ? JsonFields.getString((JSONObject) tag, "name", "tag") : JsonFields.getString(info, "tag", "name");
        mCoverUrl = JsonFields.getString(info, "cover", "cover_url", "image");
        mDescription = JsonFields.getString(info, "description");
        mPostCount = JsonFields.getInt(info, "post_count", "count");
        JSONObject starter = JsonFields.getObject(info, "initiator", "starter", "user", "creator");
        mStarter = starter == null ? null : new User(starter);
    }
}
