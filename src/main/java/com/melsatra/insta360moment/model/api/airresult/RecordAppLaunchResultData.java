package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Answer of appLaunch: how many launches the server has recorded for the serial.
 */
public class RecordAppLaunchResultData extends BaseApiResultData {

    public int count;

    public RecordAppLaunchResultData(JSONObject data) {
        super(data);
        count = mJsonData.getIntValue("count");
    }
}
