/*
 * Pairs an int count with the event code passed to AirCommunityEvent; the count defaults to 0
 * until setCount.
 */
package com.melsatra.insta360moment.event;

public class AirCommunityRecoverCountEvent extends AirCommunityEvent {

    private int mCount;

    public AirCommunityRecoverCountEvent(int event) {
        super(event);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
