/*
 * Exports an input to an output with a list of media items, background music settings and a
 * texture filter, all handed to native initExport in one call.
 */
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

public class StrategyExport extends Strategy {
    /**
     * Per-item settings passed to native export; defaults are startTime and endTime 0, align
     * Media, playbackSpeed 1.0 and enableOST true.
     */
    public static class MediaItem {
        public enum Align {
            Video(1),
            Audio(2),
            Media(3),
            ;

            private int value;

            Align(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        public long startTime = 0;
        public long endTime = 0;
        public Align align= Align.Media;
        public double playbackSpeed = 1.0;
        public boolean enableOST = true;
    }

    /**
     * Background music settings passed along with the items; offset and weight default to 0.
     */
    public static class BGM {
        public String fileUrl = "";
        public long offset = 0;
        public double weight = 0;
    }

    private String mInputURL;
    private String mOutputURL;
    private MediaItem[] mItems;
    private BGM mBGM;
    private TextureFilter mFilter;

    public StrategyExport(final String inputURL,
                          final String outputURL,
                          final MediaItem[] items,
                          final BGM bgm,
                          final TextureFilter filter,
                          final String[] options) {
        mInputURL = inputURL;
        mOutputURL = outputURL;
        mItems = items;
        mBGM = bgm;
        mFilter = filter;
        mOptions = options;
    }

    @Override
    public boolean init() {
        boolean result;
        // The callback is registered only when native init succeeds; otherwise the bridge gets no
        // callback and false is returned, which INSEditor.setStrategy treats as a failed init.
        if (mNativeBridge.initExport(mInputURL, mOutputURL, mItems, mBGM, mFilter, mOptions)) {
            mNativeBridge.addCallback(this);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
