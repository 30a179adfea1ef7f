package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Answer of uploadCaptureItems: the analytics uid the server keeps the records under, and how
 * many files it recorded.
 */
public class RecordCaptureItemsResultData extends BaseApiResultData {

    public String uid;
    public int count;

    public RecordCaptureItemsResultData(JSONObject data) {
        super(data);
        uid = mJsonData.getString("uid");
        count = mJsonData.getIntValue("count");
    }
}
