package com.melsatra.insta360moment.ui.freecapture.utils;

import com.melsatra.insta360moment.ui.freecapture.mode.Music;
import com.melsatra.insta360moment.ui.freecapture.mode.MusicConfig;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

/**
 * The free-capture music choice kept in the preferences: the track and its mix weight.
 */
public class MusicChooseLocalConfig {
    private static final String KEY_NAME = "free_capture_music_name";
    private static final String KEY_URL = "free_capture_music_url";
    private static final String KEY_WEIGHT = "free_capture_music_weight";
    /** Music and video equally loud unless the user moved the mix. */
    public static final float DEFAULT_WEIGHT = 0.5f;

    /**
     * The chosen track; "no music" until one is chosen.
     */
    public static Music getMusicFromLocal() {
        return new Music(SharedPreferenceUtils.getString(KEY_NAME, MusicConfig.NO_MUSIC_NAME),
                SharedPreferenceUtils.getString(KEY_URL, ""));
    }

    /**
     * Saves the music weight of the mix (0 video only .. 1 music only).
     */
    public static void save(float weight) {
        SharedPreferenceUtils.setFloat(KEY_WEIGHT, weight);
    }

    public static float getWeight() {
        return SharedPreferenceUtils.getFloat(KEY_WEIGHT, DEFAULT_WEIGHT);
    }
}
