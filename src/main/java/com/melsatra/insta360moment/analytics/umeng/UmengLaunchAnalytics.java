package com.melsatra.insta360moment.analytics.umeng;

/**
 * Start-up events.
 */
public class UmengLaunchAnalytics {

    /**
     * A link on the splash page was opened.
     */
    public static void countLaunch(String url) {
        UmengEvents.onEvent("Launch_ClickSplash", UmengEvents.attrs("url", url));
    }
}
