package com.melsatra.insta360moment.analytics.umeng;

/**
 * Bullet-time editor events.
 */
public class UmengBulletTimeAnalytics {

    /**
     * Save pressed; the length of the source video (ms) goes along.
     */
    public static void clickSaveBtn(long videoDuration) {
        UmengEvents.onEvent("BulletTime_ClickSave", UmengEvents.attrs("duration", String.valueOf(videoDuration)));
    }
}
