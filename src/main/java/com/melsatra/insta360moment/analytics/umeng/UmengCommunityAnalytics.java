/*
 * Counts community actions as Umeng events whose ids match the method names. Only leaving search
 * carries an attribute, the keyword.
 */
package com.melsatra.insta360moment.analytics.umeng;

/**
 * Community events.
 */
public class UmengCommunityAnalytics {

    public static void Community_Explore() {
        UmengEvents.onEvent("Community_Explore");
    }

    public static void Community_EnterSearch() {
        UmengEvents.onEvent("Community_EnterSearch");
    }

    /**
     * Search left; the words typed last go along.
     */
    public static void Community_QuitSearch(String keyword) {
        // A null keyword is sent as an empty string, because attrs() replaces null values.
        UmengEvents.onEvent("Community_QuitSearch", UmengEvents.attrs("keyword", keyword));
    }

    public static void Community_SearchPageClickMore() {
        UmengEvents.onEvent("Community_SearchPageClickMore");
    }

    public static void Community_SearchPageDescription() {
        UmengEvents.onEvent("Community_SearchPageDescription");
    }
}
