package com.melsatra.insta360moment.ui.community.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.ui.community.bean.struct.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of tags under "list" (or "tags"); items are names or {tag, post_count} objects.
 */
public class TagListBean extends BaseApiResultData {

    public List<Tag> mTags = new ArrayList<>();

    public TagListBean(JSONObject data) {
        super(data);
        JSONArray list = JsonFields.getArray(mJsonData, "list", "tags", "items");
        for (Object item : list) {
            Tag tag = Tag.parse(item);
            if (tag.mName != null && !tag.mName.isEmpty()) {
                mTags.add(tag);
            }
        }
    }
}
