package com.melsatra.insta360moment.analytics.umeng;

/**
 * Settings events.
 */
public class UmengSettingAnalystic {

    public static void settingClickSettingTab() {
        UmengEvents.onEvent("Setting_ClickSettingTab");
    }
}
