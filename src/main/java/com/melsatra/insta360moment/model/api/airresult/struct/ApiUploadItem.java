package com.melsatra.insta360moment.model.api.airresult.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Where one file (named by its md5) goes in the object storage. exist is true when the server
 * already holds a file with that md5, so it needs no upload.
 */
public class ApiUploadItem implements Serializable {

    public String md5;
    public String key;
    public String url;
    public boolean exist;

    public ApiUploadItem() {
    }

    public ApiUploadItem(JSONObject json) {
        if (json == null) {
            return;
        }
        md5 = json.getString("md5");
        key = json.getString("key");
        url = json.getString("url");
        exist = json.getBooleanValue("exist");
    }
}
