/*
 * Copies the two location fields from the base class's JSON data when the answer is built.
 */
package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Answer of checkLocation: whether the client is in mainland China.
 */
public class MainlandInfoResultData extends BaseApiResultData {

    public boolean isMainland;
    public String country;

    public MainlandInfoResultData(JSONObject data) {
        super(data);
        // A missing "isMainland" key reads as false; country stays null when absent.
        isMainland = mJsonData.getBooleanValue("isMainland");
        country = mJsonData.getString("country");
    }
}
