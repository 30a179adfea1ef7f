package com.melsatra.extradata;

/**
 * Told when an asynchronous parse of an ARObject has finished; runs on the object's worker thread.
 */
public interface AsyncCallback {
    void finish();
}
