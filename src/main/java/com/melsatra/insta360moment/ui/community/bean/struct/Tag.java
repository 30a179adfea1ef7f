package com.melsatra.insta360moment.ui.community.bean.struct;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.ui.community.bean.JsonFields;

/**
 * A tag with the number of posts carrying it.
 */
public class Tag {

    public String mName;
    public int mPostCount;

    public Tag(String name, int postCount) {
        mName = name;
        mPostCount = postCount;
    }

    /**
     * The server lists a tag either as a plain string or as an object with its name and count.
     */
    public static Tag parse(Object item) {
        if (item instanceof JSONObject) {
            JSONObject json = (JSONObject) item;
            return new Tag(JsonFields.getString(json, "tag", "name", "value"), JsonFields.getInt(json, "post_count", "count"));
        }
        return new Tag(item == null ? "" : item.toString(), 0);
    }
}
