package com.melsatra.insta360moment.model.share.platform;

/**
 * WeChat helpers shared by the WeChat target.
 */
public class WeixinManager {

    /**
     * A transaction id for a WeChat request: its type plus the current time, so the answer can be
     * matched to the request (e.g. "webpage1700000000000").
     */
    public static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
