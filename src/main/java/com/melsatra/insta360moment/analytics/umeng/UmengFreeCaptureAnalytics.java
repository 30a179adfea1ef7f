package com.melsatra.insta360moment.analytics.umeng;

/**
 * Free-capture editor events.
 */
public class UmengFreeCaptureAnalytics {

    /**
     * A free-capture video was saved with this many sections, seconds and background music.
     */
    public static void saveVideo(int sections, int seconds, String musicName) {
        UmengEvents.onEvent("FreeCapture_SaveVideo", UmengEvents.attrs(
                "sections", String.valueOf(sections),
                "seconds", String.valueOf(seconds),
                "music", musicName));
    }
}
