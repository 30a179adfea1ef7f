package com.melsatra.insta360moment.model.api.support;

import com.alibaba.fastjson.JSONObject;

/**
 * An answer whose code was not 0. errorData holds the extra fields the server sent with the
 * error (may be null).
 */
public class InstaApiError extends RuntimeException {

    public int errorCode;
    public String errorMsg;
    public JSONObject errorData;

    public InstaApiError(int errorCode, String errorMsg, JSONObject errorData) {
        super("api error " + errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorData = errorData;
    }

    @Override
    public String toString() {
        return "InstaApiError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", errorData=" + errorData + "}";
    }
}
