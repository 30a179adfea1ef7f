package com.melsatra.insta360moment.model.login;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360moment.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginGetPlatformInfoEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginGetTokenEvent;
import com.melsatra.insta360moment.event.AirThirdPartyLoginOverallGetPlatformInfoEvent;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs a third-party login: setPlatform picks the platform, auth(eventId) starts it, and the
 * manager chains the platform's steps (authorization, token, profile). The outcome arrives as one
 * AirThirdPartyLoginOverallGetPlatformInfoEvent with the same event id: the profile on success,
 * else the error code of the step that failed (-18000 when the user cancelled).
 */
public class AirThirdPartyLoginManager {

    private static final Logger sLogger = Logger.getLogger(AirThirdPartyLoginManager.class);

    /**
     * The names are sent to the server as the platform.
     */
    public enum LoginPlatform {
        facebook,
        wechat
    }

    private static AirThirdPartyLoginManager sInstance;

    private BaseLoginPlatform mPlatform;
    private LoginPlatform mLoginPlatform;

    private AirThirdPartyLoginManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized AirThirdPartyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirThirdPartyLoginManager();
        }
        return sInstance;
    }

    /**
     * Makes the platform the current one and returns it; call auth(eventId) on it to start.
     */
    public synchronized BaseLoginPlatform setPlatform(Activity activity, LoginPlatform platform) {
        if (mPlatform != null && EventBus.getDefault().isRegistered(mPlatform)) {
            EventBus.getDefault().unregister(mPlatform);
        }
        mLoginPlatform = platform;
        switch (platform) {
            case wechat:
                mPlatform = new WechatLoginPlatform();
                break;
            case facebook:
            default:
                mPlatform = new FacebookLoginPlatform(activity);
                break;
        }
        try {
            // Platforms that wait for an answer event (WeChat's authorization) subscribe to it.
            EventBus.getDefault().register(mPlatform);
        } catch (EventBusException e) {
            sLogger.d(platform + " waits for no event");
        }
        return mPlatform;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseLoginPlatform platform = mPlatform;
        if (platform != null) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginAuthEvent(AirThirdPartyLoginAuthEvent event) {
        BaseLoginPlatform platform = mPlatform;
        if (event.getErrorCode() == 0 && platform != null) {
            platform.getToken(event.getEventId());
        } else {
            postOutcome(event.getEventId(), event.getErrorCode(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginGetTokenEvent(AirThirdPartyLoginGetTokenEvent event) {
        BaseLoginPlatform platform = mPlatform;
        if (event.getErrorCode() == 0 && platform != null) {
            platform.getThirdPlatformInfo(event.getEventId());
        } else {
            postOutcome(event.getEventId(), event.getErrorCode(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginGetPlatformInfoEvent(AirThirdPartyLoginGetPlatformInfoEvent event) {
        postOutcome(event.getEventId(), event.getErrorCode(), event);
    }

    private void postOutcome(int eventId, int errorCode, AirThirdPartyLoginGetPlatformInfoEvent info) {
        sLogger.d("third-party login " + mLoginPlatform + " done: " + errorCode);
        AirThirdPartyLoginOverallGetPlatformInfoEvent outcome = new AirThirdPartyLoginOverallGetPlatformInfoEvent(eventId);
        outcome.setErrorCode(errorCode);
        if (info != null) {
            outcome.mBindName = info.mBindName;
            outcome.mToken = info.mToken;
            outcome.mAvatar = info.mAvatar;
            outcome.mUserData = info.mUserData;
        }
        EventBus.getDefault().post(outcome);
    }
}
