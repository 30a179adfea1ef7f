/*
 * Reports player actions to Umeng. Most events carry the work's media kind, panorama flag and
 * detail type from workAttrs(). workAttrs() returns a fresh map on each call, so the
 * event-specific key can be added to it. Switch and filter-click events send only their own
 * attribute. A null work, share target or filter gives an empty or fixed value instead of failing.
 */
package com.melsatra.insta360moment.analytics.umeng;

import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.share.target.ShareTarget;

import java.util.Map;

/**
 * Player events.
 */
public class UmengPlayerAnalytics {

    public static void playerStart(AirWork airWork) {
        UmengEvents.onEvent("Player_Start", UmengEvents.workAttrs(airWork));
    }

    /**
     * Playback left at this share of the video (0..1).
     */
    public static void playerEnd(AirWork airWork, float playedRatio) {
        Map<String, String> attrs = UmengEvents.workAttrs(airWork);
        // NaN counts as 0, and the ratio is clamped to 0..1 before becoming a whole percent: 0.456
        // gives "46" and 1.3 gives "100".
        float ratio = Float.isNaN(playedRatio) ? 0f : Math.max(0f, Math.min(1f, playedRatio));
        attrs.put("played", String.valueOf(Math.round(ratio * 100)));
        UmengEvents.onEvent("Player_End", attrs);
    }

    public static void playerLoadSourceError(AirWork airWork) {
        UmengEvents.onEvent("Player_LoadSourceError", UmengEvents.workAttrs(airWork));
    }

    public static void playerStrategyChanged(AirWork airWork, String strategy) {
        Map<String, String> attrs = UmengEvents.workAttrs(airWork);
        attrs.put("strategy", strategy);
        UmengEvents.onEvent("Player_StrategyChanged", attrs);
    }

    /**
     * Share pressed; from tells which screen opened the player.
     */
    public static void playerShareClicked(int from, AirWork airWork) {
        Map<String, String> attrs = UmengEvents.workAttrs(airWork);
        // from is sent as its decimal string.
        attrs.put("from", String.valueOf(from));
        UmengEvents.onEvent("Player_ShareClicked", attrs);
    }

    public static void playerShareTargetSelected(AirWork airWork, ShareTarget shareTarget) {
        Map<String, String> attrs = UmengEvents.workAttrs(airWork);
        // Records the target's simple class name, or an empty string when no target was given.
        attrs.put("target", shareTarget == null ? "" : shareTarget.getClass().getSimpleName());
        UmengEvents.onEvent("Player_ShareTargetSelected", attrs);
    }

    public static void playerStyleFilterClick(StyleFilter styleFilter) {
        UmengEvents.onEvent("Player_StyleFilterClick", UmengEvents.attrs("filter", filterName(styleFilter)));
    }

    public static void playerStyleFilterApply(AirWork airWork, StyleFilter styleFilter) {
        Map<String, String> attrs = UmengEvents.workAttrs(airWork);
        attrs.put("filter", filterName(styleFilter));
        UmengEvents.onEvent("Player_StyleFilterApply", attrs);
    }

    public static void playerBeautyFilterClick(int level) {
        UmengEvents.onEvent("Player_BeautyFilterClick", UmengEvents.attrs("level", String.valueOf(level)));
    }

    public static void playerBeautyFilterApply(AirWork airWork, int level) {
        Map<String, String> attrs = UmengEvents.workAttrs(airWork);
        attrs.put("level", String.valueOf(level));
        UmengEvents.onEvent("Player_BeautyFilterApply", attrs);
    }

    public static void playerSwitchHeaderTracker(boolean on) {
        // Booleans are sent as "true" or "false".
        UmengEvents.onEvent("Player_SwitchHeadTracker", UmengEvents.attrs("on", String.valueOf(on)));
    }

    public static void playerSwitchVR(boolean on) {
        UmengEvents.onEvent("Player_SwitchVR", UmengEvents.attrs("on", String.valueOf(on)));
    }

    public static void playerSwitchAutoGyro(boolean on) {
        UmengEvents.onEvent("Player_SwitchAutoGyro", UmengEvents.attrs("on", String.valueOf(on)));
    }

    private static String filterName(StyleFilter styleFilter) {
        // A missing filter, or a filter without a name, is reported as "none".
        if (styleFilter == null || styleFilter.getFilterName() == null) {
            return "none";
        }
        return styleFilter.getFilterName();
    }
}
