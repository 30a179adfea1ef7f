package com.melsatra.insta360moment.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Where a post's cover image goes in the object storage.
 */
public class ApiCover implements Serializable {

    public String key;
    public String url;

    public ApiCover() {
    }

    public ApiCover(JSONObject json) {
        if (json == null) {
            return;
        }
        key = json.getString("key");
        url = json.getString("url");
    }
}
