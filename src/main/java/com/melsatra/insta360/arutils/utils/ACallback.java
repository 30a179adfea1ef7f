package com.melsatra.insta360.arutils.utils;

/**
 * Told when a piece of work (a download, a source start) has finished.
 */
public interface ACallback {
    void callback();
}
