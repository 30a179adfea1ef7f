/*
 * Carries nothing beyond the int code passed to BaseEvent.
 */
package com.melsatra.insta360moment.event;

public class AirLoadThumbnailEvent extends BaseEvent {

    public AirLoadThumbnailEvent(int event) {
        super(event);
    }

}
