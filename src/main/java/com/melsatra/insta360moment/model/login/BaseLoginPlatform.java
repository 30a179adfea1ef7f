package com.melsatra.insta360moment.model.login;

import android.content.Intent;

/**
 * One third-party login platform. A login runs in three steps, each answered by an event with
 * the caller's event id: auth (AirThirdPartyLoginAuthEvent), getToken
 * (AirThirdPartyLoginGetTokenEvent) and getThirdPlatformInfo
 * (AirThirdPartyLoginGetPlatformInfoEvent). AirThirdPartyLoginManager chains them.
 */
public interface BaseLoginPlatform {

    void auth(int eventId);

    void getToken(int eventId);

    void getThirdPlatformInfo(int eventId);

    /**
     * Results of the platform's own screens, passed on by the activity that started the login.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
