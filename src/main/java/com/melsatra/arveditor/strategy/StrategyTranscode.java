/*
 * Transcodes an input to an output with the given options through the native transcode init.
 */
package com.melsatra.arveditor.strategy;

public class StrategyTranscode extends Strategy {

    private String mInputURL;
    private String mOutputURL;

    public StrategyTranscode(final String inputURL, final String outputURL, final String[] options) {
        mInputURL = inputURL;
        mOutputURL = outputURL;
        mOptions = options;
    }

    @Override
    public boolean init() {
        boolean result;
        // The strategy subscribes to native events only if native init succeeds.
        if (mNativeBridge.initTranscode(mInputURL, mOutputURL, mOptions)) {
            mNativeBridge.addCallback(this);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
