package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;

/**
 * Latest app release of a channel. version is the dotted version ("1.4.0"); an empty version
 * means the server has no release. url names the package to download.
 */
public class UpgradeResultData extends BaseApiResultData {

    public boolean forced;
    public String version;
    public String versionName;
    public String cNNote;
    public boolean important_tag;
    public String url;
    public long size;

    public UpgradeResultData(JSONObject data) {
        super(data);
        forced = mJsonData.getBooleanValue("forced");
        version = mJsonData.getString("version");
        versionName = mJsonData.getString("versionName");
        cNNote = mJsonData.getString("cNNote");
        important_tag = mJsonData.getBooleanValue("important_tag");
        url = mJsonData.getString("url");
        size = mJsonData.getLongValue("size");
    }
}
