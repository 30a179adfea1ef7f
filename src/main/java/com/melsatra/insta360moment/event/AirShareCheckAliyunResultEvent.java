package com.melsatra.insta360moment.event;

/**
 * Whether the object storage answered the probe: 0 when it did, -17001 when it could not be
 * reached.
 */
public class AirShareCheckAliyunResultEvent extends BaseShareEvent {

    public AirShareCheckAliyunResultEvent(int event) {
        super(event);
    }
}
