// Stand-in for the Weibo SDK 4.x (not served): a Weibo sign-in token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    public static final String KEY_UID = "uid";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    private String mUid = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime;
    private Bundle mBundle = new Bundle();

    public Oauth2AccessToken() {
    }

    /**
     * A token from the values the Weibo app returns; expires_in is in seconds from now.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (bundle == null) {
            return token;
        }
        token.mUid = bundle.getString(KEY_UID, "");
        token.mAccessToken = bundle.getString(KEY_ACCESS_TOKEN, "");
        token.mRefreshToken = bundle.getString(KEY_REFRESH_TOKEN, "");
        String expiresIn = bundle.getString(KEY_EXPIRES_IN);
        if (!TextUtils.isEmpty(expiresIn)) {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        }
        token.mBundle = new Bundle(bundle);
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken);
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public void setToken(String token) {
        mAccessToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
