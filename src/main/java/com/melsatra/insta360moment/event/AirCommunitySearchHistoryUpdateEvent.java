/*
 * Event without payload; only the int code reaches the AirCommunityEvent constructor.
 */
package com.melsatra.insta360moment.event;

public class AirCommunitySearchHistoryUpdateEvent extends AirCommunityEvent {

    public AirCommunitySearchHistoryUpdateEvent(int event) {
        super(event);
    }

}
