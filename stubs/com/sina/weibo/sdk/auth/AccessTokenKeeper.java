// Stand-in for the Weibo SDK 4.x (not served): keeps the Weibo token in the app's preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(Oauth2AccessToken.KEY_UID, token.getUid())
                .putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token.getToken())
                .putString(Oauth2AccessToken.KEY_REFRESH_TOKEN, token.getRefreshToken())
                .putLong(Oauth2AccessToken.KEY_EXPIRES_IN, token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token; an empty one (expired, not valid) when none was stored.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString(Oauth2AccessToken.KEY_UID, ""));
        token.setToken(pref.getString(Oauth2AccessToken.KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(Oauth2AccessToken.KEY_REFRESH_TOKEN, ""));
        token.setExpiresTime(pref.getLong(Oauth2AccessToken.KEY_EXPIRES_IN, 0));
        return token;
    }

    public static void clear(Context context) {
        if (context != null) {
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
