package com.melsatra.insta360moment.model.api;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of every typed answer. AirRxNetworkHelper.pack builds a subclass through its public
 * (JSONObject) constructor with the answer's data object, which may be null; subclasses read
 * their fields from it and keep defaults for missing keys. The whole data object stays available
 * through getJsonData().
 */
public abstract class BaseApiResultData {

    protected JSONObject mJsonData;

    public BaseApiResultData() {
        mJsonData = new JSONObject();
    }

    public BaseApiResultData(JSONObject data) {
        mJsonData = data == null ? new JSONObject() : data;
    }

    public JSONObject getJsonData() {
        return mJsonData;
    }
}
