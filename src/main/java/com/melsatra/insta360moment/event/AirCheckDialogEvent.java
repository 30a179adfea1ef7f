package com.melsatra.insta360moment.event;

/**
 * The start-up checks (app and firmware upgrades) have new results: screens re-check their prompts.
 */
public class AirCheckDialogEvent extends BaseEvent {

    public AirCheckDialogEvent(int eventId) {
        super(eventId);
    }
}
