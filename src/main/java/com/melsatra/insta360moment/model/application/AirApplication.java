package com.melsatra.insta360moment.model.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.liulishuo.filedownloader.FileDownloader;
import com.melsatra.insta360moment.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360moment.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.model.usbstorage.USBStorageDetector;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: start-up work, the live activities, event ids and the state the screens share
 * (upgrade results, splash page).
 */
public class AirApplication extends Application {

    private static final Logger sLogger = Logger.getLogger(AirApplication.class);

    /** WeChat app id (the same placeholder the share target uses). */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String UMENG_APPKEY_META = "UMENG_APPKEY";
    private static final String UMENG_CHANNEL = "Official";

    private static AirApplication sInstance;

    /** Latest app-upgrade result from the server, or null. */
    public UpgradeResultData mUpgradeResultData;
    /** Latest firmware-upgrade result from the server, or null. */
    public FwUpgradeResultData mFirmwareUpgradeResultData;
    /** Cleared once the app-upgrade prompt has been shown. */
    public boolean mIsAppUpgradeNeedNotify = true;
    /** Cleared once the firmware-upgrade prompt has been shown. */
    public boolean mIsFirmwareUpgradeNeedNotify = true;
    /** Non-null when a downloaded splash page is present. */
    public Object mUpdateSplashResultData;

    /** Ids handed out by getEventId; 0 means "none" to callers, so the first id is 1. */
    private final AtomicInteger mEventId = new AtomicInteger(0);
    /** Activities created and not yet destroyed, oldest first. */
    private final List<Activity> mActivities = new ArrayList<>();
    private IWXAPI mWxapi;

    /**
     * Public and free of side effects: hutool's Singleton.get may build a second instance by
     * reflection. Only onCreate makes an instance the application.
     */
    public AirApplication() {
        super();
    }

    public static AirApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());

        SharedPreferenceUtils.init(this);
        AirLanguageManager.getInstance().syncLanguage();
        initUmeng();
        FileDownloader.setup(this);

        // Works on the phone and on a camera card: the file manager's thread must run (and its
        // handler exist) before the splash screen asks it for the first category scan.
        AirFileManager.getInstance().startAndWait();

        // A camera card already attached at launch is ready at once; attach/detach later is told
        // by the USB receiver.
        AirCamera.getInstance().watchUsb(this);

        // ---- Server & account start-up (upgrade checks, splash page, session restore) ----
        com.melsatra.insta360moment.ui.account.AirAccountController.onAppStart();
        // ---- end of server & account start-up ----
    }

    private void initUmeng() {
        String appKey = null;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appKey = info.metaData.getString(UMENG_APPKEY_META);
            }
        } catch (PackageManager.NameNotFoundException e) {
            sLogger.e("no package info: " + e);
        }
        if (appKey == null) {
            sLogger.i("no Umeng app key; analytics stay local");
            return;
        }
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, appKey, UMENG_CHANNEL));
    }

    /**
     * A fresh id for a request whose answer comes back as an event: 1, 2, 3... (thread-safe).
     */
    public int getEventId() {
        return mEventId.incrementAndGet();
    }

    /**
     * The number of live (created, not yet destroyed) activities.
     */
    public int getLaunchedActivityCount() {
        synchronized (mActivities) {
            return mActivities.size();
        }
    }

    /**
     * Whether an activity other than the caller (the most recently created one) is alive and not
     * finishing.
     */
    public boolean isActivityRunning() {
        synchronized (mActivities) {
            for (int i = 0; i < mActivities.size() - 1; i++) {
                if (!mActivities.get(i).isFinishing()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finishes every live activity, newest first, then ends the process (not under a test host,
     * where the process is the test runner).
     */
    public void killApp() {
        List<Activity> activities;
        synchronized (mActivities) {
            activities = new ArrayList<>(mActivities);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (!isTestHost()) {
            MobclickAgent.onKillProcess(this);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    private static boolean isTestHost() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /**
     * The WeChat API object of this app, registered with WeChat on first use.
     */
    public synchronized IWXAPI getWxapi() {
        if (mWxapi == null) {
            mWxapi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
            mWxapi.registerApp(WECHAT_APP_ID);
        }
        return mWxapi;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (mActivities) {
                mActivities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (mActivities) {
                mActivities.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
