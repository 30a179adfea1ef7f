// Stand-in for the Facebook login SDK (not available to this build): Facebook sign-in is not
// rebuilt, so authorization always ends in failure.
package com.melsatra.insta360moment.model.login;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360moment.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginGetTokenEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Facebook login without the SDK: every step answers with error code -18001 (sign-in service
 * unavailable), which the screens show as a failed login.
 */
public class FacebookLoginPlatform implements BaseLoginPlatform {

    public static final int ERROR_UNAVAILABLE = -18001;

    public FacebookLoginPlatform(Activity activity) {
    }

    @Override
    public void auth(int eventId) {
        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
        event.setErrorCode(ERROR_UNAVAILABLE);
        EventBus.getDefault().post(event);
    }

    @Override
    public void getToken(int eventId) {
        AirThirdPartyLoginGetTokenEvent event = new AirThirdPartyLoginGetTokenEvent(eventId);
        event.setErrorCode(ERROR_UNAVAILABLE);
        EventBus.getDefault().post(event);
    }

    @Override
    public void getThirdPlatformInfo(int eventId) {
        AirThirdPartyLoginGetPlatformInfoEvent event = new AirThirdPartyLoginGetPlatformInfoEvent(eventId);
        event.setErrorCode(ERROR_UNAVAILABLE);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
