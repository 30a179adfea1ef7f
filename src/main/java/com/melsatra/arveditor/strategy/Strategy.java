/*
 * Base for editing jobs: each instance owns its own NativeBridge, and deinit, execute and
 * terminate forward straight to it. Subclasses override init to start a native job and subscribe
 * to the bridge; the base init just returns true. Native events are relayed to one Callback set
 * through addCallback.
 */
package com.melsatra.arveditor.strategy;

public class Strategy implements NativeBridge.Callback {
    public interface Callback {
        void onStrategyError(final int error);

        void onStrategyEnd();

        void onStrategyCanceled();

        void onStrategyProgress(final double percent);
    }

    protected NativeBridge mNativeBridge = new NativeBridge();
    /**
     * Null until addCallback; events arriving before then are dropped.
     */
    protected Callback mCallback = null;

    /**
     * Set by subclass constructors and passed to the native init call.
     */
    protected String[] mOptions;

    public boolean init() {
        return true;
    }

    public void deinit() {
        mNativeBridge.deinit();
    }

    public void execute() {
        mNativeBridge.execute();
    }

    public void terminate() {
        mNativeBridge.terminate();
    }

    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onNativeError(int error) {
        if (mCallback != null) {
            mCallback.onStrategyError(error);
        }
    }

    @Override
    public void onNativeEnd() {
        if (mCallback != null) {
            mCallback.onStrategyEnd();
        }
    }

    @Override
    public void onNativeCanceled() {
        if (mCallback != null) {
            mCallback.onStrategyCanceled();
        }
    }

    @Override
    public void onNativeProgress(double percent) {
        if (mCallback != null) {
            mCallback.onStrategyProgress(percent);
        }
    }
}
