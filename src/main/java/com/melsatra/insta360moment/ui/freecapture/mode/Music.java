/*
 * Immutable serializable track value; a null location is stored as the empty string, which isNone
 * reads as no music.
 */
package com.melsatra.insta360moment.ui.freecapture.mode;

import java.io.Serializable;

/**
 * A background music track: its name and file ("" for no music).
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mName;
    private final String mUrl;

    public Music(String name, String url) {
        mName = name;
        // Normalising here means isNone and getUrl never see null.
        mUrl = url == null ? "" : url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isNone() {
        return mUrl.isEmpty();
    }
}
