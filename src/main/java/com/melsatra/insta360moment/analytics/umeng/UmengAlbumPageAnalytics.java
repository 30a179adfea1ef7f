/*
 * Counts gallery actions, one method per action. Each sends a Umeng event with no attributes,
 * whose id matches the method name; UmengEvents drops it when there is no application instance.
 */
package com.melsatra.insta360moment.analytics.umeng;

/**
 * Gallery (album page) events.
 */
public class UmengAlbumPageAnalytics {

    public static void AlbumPage_Enter() {
        UmengEvents.onEvent("AlbumPage_Enter");
    }

    public static void AlbumPage_MultiSelect() {
        UmengEvents.onEvent("AlbumPage_MultiSelect");
    }

    public static void AlbumPage_SelectAll() {
        UmengEvents.onEvent("AlbumPage_SelectAll");
    }

    public static void AlbumPage_Share() {
        UmengEvents.onEvent("AlbumPage_Share");
    }

    public static void AlbumPage_Delete() {
        UmengEvents.onEvent("AlbumPage_Delete");
    }
}
