package com.melsatra.insta360moment.analytics.umeng;

import com.melsatra.insta360moment.model.login.AirThirdPartyLoginManager;

/**
 * Account events.
 */
public class UmengUserAnalytics {

    public static void countEmailAlreadySignup() {
        UmengEvents.onEvent("User_EmailAlreadySignup");
    }

    public static void countSettingLogin() {
        UmengEvents.onEvent("User_SettingLogin");
    }

    /**
     * A sign-up finished, with the third-party platform it was bound to (none: e-mail).
     */
    public static void countSignupSuccessWay(AirThirdPartyLoginManager.LoginPlatform platform) {
        UmengEvents.onEvent("User_SignupSuccess", UmengEvents.attrs("way", platform == null ? "email" : platform.name()));
    }

    public static void countSignupWithEmailFail(String reason) {
        UmengEvents.onEvent("User_SignupWithEmailFail", UmengEvents.attrs("reason", reason));
    }
}
