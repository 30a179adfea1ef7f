/*
 * Carries an int count with the event code forwarded to AirCommunityEvent; an unset count reads as
 * 0.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityUnReadActionEvent extends AirCommunityEvent {

    public AirCommunityUnReadActionEvent(int event) {
        super(event);
    }

    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
