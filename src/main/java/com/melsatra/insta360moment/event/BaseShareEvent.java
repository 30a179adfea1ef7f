package com.melsatra.insta360moment.event;

/**
 * Base of the share, export and upload results. Besides the event's error code it carries the
 * detailed error of the step that failed (an API error code, an export error or -9998 for a plain
 * failure); 0 while nothing failed.
 */
public class BaseShareEvent extends BaseEvent {

    private int mError;

    public BaseShareEvent(int event) {
        super(event);
    }

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }
}
