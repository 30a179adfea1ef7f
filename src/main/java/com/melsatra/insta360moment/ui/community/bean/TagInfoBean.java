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
        // The tag's fields sit in an object under "tag" (or "tag_info"/"info"), or at the top.
        JSONObject info = JsonFields.getObject(mJsonData, "tag", "tag_info", "info");
        if (info == null) {
            info = mJsonData;
        }
        mTag = JsonFields.getString(info, "name", "tag");
        mCoverUrl = JsonFields.getString(info, "cover", "cover_url", "image");
        mDescription = JsonFields.getString(info, "description");
        if (mDescription == null) {
            mDescription = JsonFields.getString(mJsonData, "description");
        }
        mPostCount = JsonFields.getInt(info, "post_count", "count");
        JSONObject starter = JsonFields.getObject(info, "initiator", "starter", "creator", "user");
        if (starter == null) {
            starter = JsonFields.getObject(mJsonData, "initiator", "starter", "creator", "user");
        }
        mStarter = starter == null ? null : new User(starter);
    }
}
