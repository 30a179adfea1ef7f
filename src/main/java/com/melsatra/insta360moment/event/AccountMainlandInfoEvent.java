package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.api.airresult.MainlandInfoResultData;

/**
 * Answer of checkLocation: whether the client is in mainland China.
 */
public class AccountMainlandInfoEvent extends BaseEvent {

    public MainlandInfoResultData mMainlandData;

    public AccountMainlandInfoEvent(int eventId) {
        super(eventId);
    }
}
