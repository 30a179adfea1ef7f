/*
 * Exposes a public String id field, null until assigned, with no accessors.
 */
package com.melsatra.insta360moment.event;

public class AirFbIdEvent extends BaseEvent {
    public AirFbIdEvent(int event) {
        super(event);
    }
    public String id;
}
