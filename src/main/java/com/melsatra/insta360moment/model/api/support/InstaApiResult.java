package com.melsatra.insta360moment.model.api.support;

import com.alibaba.fastjson.JSONObject;

/**
 * The envelope every server answer comes in: {code, errorMsg, errorData, data}. Code 0 means
 * success and data holds the answer; any other code is an error described by errorMsg and
 * errorData. Filled by fastjson, so the fields stay public and a no-arg constructor is kept.
 */
public class InstaApiResult {

    public int code;
    public String errorMsg;
    public JSONObject errorData;
    public JSONObject data;

    public InstaApiResult() {
    }

    @Override
    public String toString() {
        return "InstaApiResult{code=" + code + ", errorMsg=" + errorMsg + ", errorData=" + errorData + ", data=" + data + "}";
    }
}
