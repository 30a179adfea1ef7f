/*
 * Holds the logged-in user's session as a process-wide singleton and mirrors it into shared
 * preferences so it survives restarts. build creates the session: its constructor persists the
 * fields, and build then reports the login to AirCommunityController. resume rebuilds the session
 * from preferences at startup. clean drops it and reports the logout. getInstance returns null
 * whenever no session has been built or restored.
 */
package com.melsatra.insta360moment.model.account;

import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirCommunityController;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

public class LoginUser {

    private static LoginUser instance;
    private String account;
    private String userToken;
    private int uid;
    private String mPasswordTag;

    public static LoginUser getInstance() {
        return instance;
    }

    public static void resume() {
        String account = SharedPreferenceUtils.getString("LOGIN_USER_ACCOUNT", null);
        String userToken = SharedPreferenceUtils.getString("LOGIN_USER_TOKEN", null);
        int uid = SharedPreferenceUtils.getInt("LOGIN_USER_UID", 0);
        String passwordTag = SharedPreferenceUtils.getString("password_tag", null);
        // A session is restored only when a token was saved and the uid is non-zero; 0 is the
        // default read when no uid is stored, so it stands for "no user". The account and password
        // tag may still be null.
        if (userToken != null && uid != 0) {
            LoginUser.build(account, userToken, uid, passwordTag);
        }
    }

    public static LoginUser build(String account, String userToken, int uid, String passwordTag) {
        instance = new LoginUser(account, userToken, uid, passwordTag);
        AirCommunityController.getInstance().loginAccount(AirApplication.getInstance().getEventId(), uid, userToken);
        return instance;
    }

    public static void clean() {
        if (instance != null) {
            int uid = instance.getUid();
            // The uid is read before the instance is nulled because it is needed for the logout
            // call; the field is cleared first, so getInstance already returns null while the
            // controller handles the logout.
            instance = null;
            AirCommunityController.getInstance().logoutAccount(AirApplication.getInstance().getEventId(), uid);
            // LOGIN_USER_ACCOUNT is not removed, so the last account name stays stored after
            // logout.
            SharedPreferenceUtils.remove("LOGIN_USER_TOKEN");
            SharedPreferenceUtils.remove("LOGIN_USER_UID");
            SharedPreferenceUtils.remove("password_tag");
        }

    }

    public LoginUser(String account, String userToken, int uid, String passwordTag) {
        this.account = account;
        this.userToken = userToken;
        this.uid = uid;
        this.mPasswordTag = passwordTag;

        // Every construction overwrites the stored session, so creating a LoginUser outside build
        // still changes what resume restores next time.
        SharedPreferenceUtils.setString("LOGIN_USER_ACCOUNT", account);
        SharedPreferenceUtils.setString("LOGIN_USER_TOKEN", userToken);
        SharedPreferenceUtils.setInt("LOGIN_USER_UID", uid);
        SharedPreferenceUtils.setString("password_tag", passwordTag);
    }

    public String getAccount() {
        return account;
    }


    public String getUserToken() {
        return userToken;
    }

    public int getUid() {
        return uid;
    }

    public String getPasswordTag() {
        return mPasswordTag;
    }

}
