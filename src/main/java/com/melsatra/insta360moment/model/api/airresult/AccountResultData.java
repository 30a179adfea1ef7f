package com.melsatra.insta360moment.model.api.airresult;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.BaseApiResultData;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiAccount;

/**
 * A signed-in session (signin, signup, bind/signin, bind/doBind, checkToken, refreshToken): the
 * account's email, its token, its user id, the password tag used to refresh the token, and the
 * user's profile.
 */
public class AccountResultData extends BaseApiResultData {

    public String account;
    public String token;
    public int uid;
    public String passwordTag;
    public ApiAccount user;

    public AccountResultData(JSONObject data) {
        super(data);
        account = mJsonData.getString("account");
        token = mJsonData.getString("token");
        uid = mJsonData.getIntValue("uid");
        passwordTag = mJsonData.getString("password_tag");
        JSONObject userJson = mJsonData.getJSONObject("user");
        user = userJson == null ? null : new ApiAccount(userJson);
    }
}
