package com.melsatra.insta360moment.model.api;

import com.melsatra.insta360moment.event.AirCheckDialogEvent;
import com.melsatra.insta360moment.event.AirRefreshRedDotEvent;
import com.melsatra.insta360moment.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360moment.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Start-up upgrade checks: asks the server for the latest app release of the channel and the
 * latest camera firmware, keeps the answers in AirApplication (mUpgradeResultData,
 * mFirmwareUpgradeResultData) and tells the screens (AirCheckDialogEvent for the prompts,
 * AirRefreshRedDotEvent for the Settings red dot). A failed check leaves the earlier answer.
 */
public class UpgradeChecker {

    private static final Logger sLogger = Logger.getLogger(UpgradeChecker.class);

    /** The channel this build is distributed through. */
    public static final String CHANNEL = "Official";

    public static void checkAppUpgrade() {
        AirRxNetworkHelper.pack(AirApi.upgrade(CHANNEL), UpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<UpgradeResultData>() {
                    @Override
                    public void onApiSuccess(UpgradeResultData data) {
                        sLogger.i("app upgrade: version " + data.version + ", forced " + data.forced);
                        AirApplication.getInstance().mUpgradeResultData = data;
                        notifyScreens();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.i("app upgrade check failed: " + error);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.i("app upgrade check failed: " + e);
                    }
                });
    }

    public static void checkFirmwareUpgrade() {
        AirRxNetworkHelper.pack(AirApi.upgradeFirmware(), FwUpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<FwUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(FwUpgradeResultData data) {
                        sLogger.i("firmware upgrade: version " + data.version + ", forced " + data.forced);
                        AirApplication.getInstance().mFirmwareUpgradeResultData = data;
                        notifyScreens();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.i("firmware upgrade check failed: " + error);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.i("firmware upgrade check failed: " + e);
                    }
                });
    }

    private static void notifyScreens() {
        EventBus.getDefault().post(new AirCheckDialogEvent(AirApplication.getInstance().getEventId()));
        EventBus.getDefault().post(new AirRefreshRedDotEvent());
    }
}
