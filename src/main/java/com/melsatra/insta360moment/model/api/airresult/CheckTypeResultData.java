package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Answer of checkType for a known email: "signup" (an email account with a password) or "bind"
 * (made through a third-party login, named by platform and bind_name).
 */
public class CheckTypeResultData extends BaseApiResultData {

    public String type;
    public String platform;
    public String bindName;

    public CheckTypeResultData(JSONObject data) {
        super(data);
        type = mJsonData.getString("type");
        platform = mJsonData.getString("platform");
        bindName = mJsonData.getString("bind_name");
    }
}
