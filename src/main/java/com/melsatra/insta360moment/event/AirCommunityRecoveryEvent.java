/*
 * Holds an int count beside the event code forwarded to AirCommunityEvent; an unset count reads as
 * 0.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityRecoveryEvent extends AirCommunityEvent {

    public AirCommunityRecoveryEvent(int event) {
        super(event);
    }

    private int mCount;

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
