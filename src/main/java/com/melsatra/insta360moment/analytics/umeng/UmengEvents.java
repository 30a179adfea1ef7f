package com.melsatra.insta360moment.analytics.umeng;

import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends counting events to Umeng (MobclickAgent), for the Umeng*Analytics wrappers. Analytics never
 * disturb the app: a failure in the analytics library is logged and dropped.
 */
final class UmengEvents {

    private static final Logger sLogger = Logger.getLogger(UmengEvents.class);

    private UmengEvents() {
    }

    static Map<String, String> attrs(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    /**
     * The attributes that describe a work: its kind (video/photo), panorama or not, and detail type.
     */
    static Map<String, String> workAttrs(AirWork airWork) {
        if (airWork == null) {
            return attrs();
        }
        return attrs("media", airWork.isVideo() ? "video" : "photo",
                "panorama", airWork.isUnPanorama() ? "no" : "yes",
                "type", String.valueOf(airWork.getDetailType()));
    }

    static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    static void onEvent(String eventId, Map<String, String> attrs) {
        AirApplication application = AirApplication.getInstance();
        if (application == null) {
            return;
        }
        sLogger.v("event " + eventId + (attrs == null ? "" : " " + attrs));
        try {
            if (attrs == null || attrs.isEmpty()) {
                MobclickAgent.onEvent(application, eventId);
            } else {
                MobclickAgent.onEvent(application, eventId, attrs);
            }
        } catch (RuntimeException e) {
            sLogger.e("analytics event " + eventId + " not sent: " + e);
        }
    }
}
