/*
 * Event without payload; only the int code goes to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirGlideClearCacheEvent extends BaseEvent {

    public AirGlideClearCacheEvent(int event) {
        super(event);
    }

}
