package com.melsatra.insta360moment.event;

/**
 * The text of an AccountEditText changed; screens re-check their buttons.
 */
public class EdittextChangeEvent {

    public final int mViewId;

    public EdittextChangeEvent(int viewId) {
        mViewId = viewId;
    }
}
