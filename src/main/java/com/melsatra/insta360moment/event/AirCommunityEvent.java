package com.melsatra.insta360moment.event;

/**
 * Base of every event AirCommunityController posts. It adds nothing to BaseEvent: the event id
 * ties an answer to its request and the error code is 0 on success, the server's code on an API
 * error, or -9998 when the server could not be reached.
 */
public class AirCommunityEvent extends BaseEvent {

    public AirCommunityEvent(int event) {
        super(event);
    }
}
