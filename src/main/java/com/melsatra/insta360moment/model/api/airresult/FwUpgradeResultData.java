/*
 * Reads the firmware-upgrade answer's fields out of the base class's JSON data once, in the
 * constructor.
 */
package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Latest camera firmware. An empty version means the server has no firmware release.
 */
public class FwUpgradeResultData extends BaseApiResultData {

    public boolean forced;
    public String version;
    public String note;
    public String url;
    public String md5;

    public FwUpgradeResultData(JSONObject data) {
        super(data);
        // getBooleanValue gives false when "forced" is missing, so such an answer never forces the
        // upgrade.
        forced = mJsonData.getBooleanValue("forced");
        // getString leaves null when the key is absent, so version may be null as well as empty.
        version = mJsonData.getString("version");
        note = mJsonData.getString("note");
        url = mJsonData.getString("url");
        md5 = mJsonData.getString("md5");
    }
}
