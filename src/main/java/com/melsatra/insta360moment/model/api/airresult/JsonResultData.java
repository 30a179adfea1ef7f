package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * An answer read field by field by its caller: the data object as it came (getJsonData()).
 */
public class JsonResultData extends BaseApiResultData {

    public JsonResultData(JSONObject data) {
        super(data);
    }
}
