/*
 * Keeps whether the app treats the user as in mainland China, stored under the "APP_MAINLAND_INFO"
 * preference with a default taken from the SIM country code being "CN". A lazily created singleton
 * registers itself on the default EventBus. refreshMainlandInfo asks AirAccountController for the
 * server's answer under a fresh event id, and the reply handler stores a changed value and
 * broadcasts the change.
 */
package com.melsatra.insta360moment.ui.account;

import com.melsatra.insta360moment.event.AccountMainlandInfoEvent;
import com.melsatra.insta360moment.event.AirLocationStatusChangedEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Account {

    /**
     * Id of the latest refresh request; replies carrying any other id are ignored.
     */
    private int mRefreshMainlandInfoEventId;

    private static Account sInstance;

    private Account() {
        EventBus.getDefault().register(this);
    }

    public synchronized static Account getInstance() {
        if (sInstance == null) {
            sInstance = new Account();
        }
        return sInstance;
    }

    public void refreshMainlandInfo() {
        mRefreshMainlandInfoEventId = AirApplication.getInstance().getEventId();
        AirAccountController.getInstance().getMainlandInfo(mRefreshMainlandInfoEventId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainlandInfoEvent(AccountMainlandInfoEvent event) {
        if (mRefreshMainlandInfoEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    boolean lastMainlandInfo = SharedPreferenceUtils.getBoolean(
                            "APP_MAINLAND_INFO",
                            SystemUtils.getDefaultCountryCodeBySimCard().toUpperCase().equals("CN"));
                    // Writes and broadcasts only when the answer differs from the effective value.
                    // With no stored preference, a "cn" SIM and a server answer of true, nothing
                    // is written and no event is posted.
                    if (lastMainlandInfo != event.mMainlandData.isMainland) {
                        SharedPreferenceUtils.setBoolean(
                                "APP_MAINLAND_INFO",
                                event.mMainlandData.isMainland);
                        EventBus.getDefault().post(new AirLocationStatusChangedEvent(108));
                    }
                    break;
            }
        }
    }

    public boolean getMainlandInfo() {
        return SharedPreferenceUtils.getBoolean("APP_MAINLAND_INFO", SystemUtils.getDefaultCountryCodeBySimCard().toUpperCase().equals("CN"));
    }
}
