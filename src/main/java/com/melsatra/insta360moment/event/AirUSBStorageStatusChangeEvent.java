package com.melsatra.insta360moment.event;

/**
 * Posted (id -119) when USB storage becomes READY or ABSENT; read the state from USBStorage.
 */
public class AirUSBStorageStatusChangeEvent extends BaseEvent {

    public AirUSBStorageStatusChangeEvent(int eventId) {
        super(eventId);
    }
}
