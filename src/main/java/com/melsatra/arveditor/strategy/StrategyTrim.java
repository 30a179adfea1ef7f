/*
 * Cuts an input down to a millisecond range and writes it to an output through the native trim
 * init.
 */
package com.melsatra.arveditor.strategy;

public class StrategyTrim extends Strategy {

    private String mInputURL;
    private String mOutputURL;
    /**
     * Bounds are stored as given and passed on unchecked, so their order and range are left for
     * native code to judge.
     */
    private long mLeftTimeInMs;
    private long mRightTimeInMs;

    public StrategyTrim(final String inputURL,
                        final String outputURL,
                        final long leftTimeInMs,
                        final long rightTimeInMs,
                        final String[] options) {
        mInputURL = inputURL;
        mOutputURL = outputURL;
        mLeftTimeInMs = leftTimeInMs;
        mRightTimeInMs = rightTimeInMs;
        mOptions = options;
    }

    @Override
    public boolean init() {
        boolean result;
        if (mNativeBridge.initTrim(mInputURL, mOutputURL, mLeftTimeInMs, mRightTimeInMs, mOptions)) {
            mNativeBridge.addCallback(this);
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
