/*
 * Trims an input to a millisecond range like StrategyTrim, and also passes a TextureFilter to the
 * native init.
 */
package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

public class StrategyTrimAndRender extends Strategy {

    private String mInputURL;
    private String mOutputURL;
    private long mLeftTimeInMs;
    private long mRightTimeInMs;
    /**
     * Held by reference and passed to native init; no copy is made here.
     */
    private TextureFilter mTextureFilter;

    public StrategyTrimAndRender(final String inputURL,
                                 final String outputURL,
                                 final long leftTimeInMs,
                                 final long rightTimeInMs,
                                 final TextureFilter textureFilter,
                                 final String[] options) {
        mInputURL = inputURL;
        mOutputURL = outputURL;
        mLeftTimeInMs = leftTimeInMs;
        mRightTimeInMs = rightTimeInMs;
        mTextureFilter = textureFilter;
        mOptions = options;
    }

    @Override
    public boolean init() {
        boolean result;
        // Subscribes to native events only after a successful init; false is returned otherwise.
        if (mNativeBridge.initTrimAndRender(mInputURL, mOutputURL, mLeftTimeInMs,
                mRightTimeInMs, mTextureFilter, mOptions)) {
            mNativeBridge.addCallback(this);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
