package com.melsatra.insta360moment.model.camera.stylefilter;

import com.melsatra.insta360moment.R;

/**
 * No look: the picture as taken. There is one instance, so callers compare it by identity; its
 * name is null, which is also what a work without a stored filter reads back.
 */
public class StyleFilterOriginal extends StyleFilter {

    private static final StyleFilterOriginal sInstance = new StyleFilterOriginal();

    private StyleFilterOriginal() {
        super(null, R.string.style_filter_original, 0xFFFFFFFF, null);
    }

    public static StyleFilterOriginal getInstance() {
        return sInstance;
    }
}
