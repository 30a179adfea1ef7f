package com.melsatra.insta360moment.ui.community.bean.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.ui.community.bean.JsonFields;

/**
 * One notification of the signed-in user: who did what (like, comment, follow) on which post.
 */
public class Notice {

    public String mNoticeId;
    public String mType;
    public String mContent;
    public String mPostId;
    public long mTime;
    public boolean mIsRead;
    public User mFromUser;

    public Notice(JSONObject json) {
        mNoticeId = JsonFields.getString(json, "notice_id", "id");
        mType = JsonFields.getString(json, "type");
        mContent = JsonFields.getString(json, "content", "message");
        mPostId = JsonFields.getString(json, "post_id");
        mTime = JsonFields.getLong(json, "create_time", "timestamp", "time");
        mIsRead = JsonFields.getBoolean(json, "read", "is_read");
        JSONObject from = JsonFields.getObject(json, "from_user", "user", "sender");
        mFromUser = from == null ? null : new User(from);
    }
}
