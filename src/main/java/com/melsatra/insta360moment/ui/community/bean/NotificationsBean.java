/*
 * Reads the notice array from the answer's data under list, notices or items, whichever is found
 * first, and builds a Notice from each entry. A missing array leaves mNotices empty.
 */
package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.ui.community.bean.struct.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the signed-in user's notices (listUserNotice), newest first.
 */
public class NotificationsBean extends BaseApiResultData {

    public List<Notice> mNotices = new ArrayList<>();

    public NotificationsBean(JSONObject data) {
        super(data);
        JSONArray list = JsonFields.getArray(mJsonData, "list", "notices", "items");
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            // Null entries are skipped, so the Notice constructor only ever gets an object.
            if (item != null) {
                mNotices.add(new Notice(item));
            }
        }
    }
}
