package com.melsatra.insta360moment.event;

/**
 * Base of the events posted on the EventBus. The event id tells subscribers which request the
 * event answers (a fresh id from AirApplication.getEventId(), or a fixed negative id for a
 * broadcast). The error code is 0 (success) unless set.
 */
public class BaseEvent {

    private final int mEventId;
    private int mErrorCode;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{eventId=" + mEventId + ", errorCode=" + mErrorCode + "}";
    }
}
