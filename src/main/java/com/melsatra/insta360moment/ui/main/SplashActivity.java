/*
 * Shows a splash web page for a few seconds, then moves on either to MainActivity or to a
 * deep-link Uri passed in through launchSplacshAndTarget. onCreate sets up the web view, then
 * either runs initData at once or asks for storage permissions. In the second case
 * onRequestPermissionsResult runs initData if both are granted, or kills the app if any is denied.
 * initData starts file searches, loads the splash page and posts a delayed message to
 * SplashHandler, which performs the navigation and finishes the activity. Tapping a link cancels
 * only the pending main-screen message, and pressing back posts the navigation message at once.
 */
package com.melsatra.insta360moment.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengLaunchAnalytics;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.scheme.SchemeLauncher;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;

import java.lang.ref.WeakReference;

@LayoutId(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(SplashActivity.class);

    /**
     * Request code checked in onRequestPermissionsResult; results with any other code are only
     * passed to the superclass.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Delay in milliseconds before SplashHandler navigates, so the page shows for 3 seconds unless
     * back is pressed or a link cancels the main-screen move.
     */
    private static final int SPLASH_DURATION = 3000;
    /**
     * Extra key for the target Uri; whether it is present decides between START_TARGET_ACTIVITY
     * and START_MAIN_ACTIVITY.
     */
    private static final String KEY_TARGET_URL = "key_target_url";

    @Bind(R.id.splash_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.splash_web_view)
    WebView mWebView;

    /**
     * Created with the activity; its pending messages are cleared in onDestroy.
     */
    private SplashHandler mHandler = new SplashHandler(this);

    /**
     * Starts the splash with a Uri extra, so that after the delay SchemeLauncher opens that Uri
     * instead of the default main screen.
     */
    public static void launchSplacshAndTarget(Context context, Uri targetIntent) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.putExtra(KEY_TARGET_URL, targetIntent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // initData runs now only when both storage permissions are already held; otherwise the
        // permission result callback decides whether it runs.
        if (SystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check permission success when init");
            initData();
        } else {
            sLogger.d("check permission fail when init, request permission");
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any queued navigation message so it cannot fire after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.removeAllViews();
        // The web view is detached from its parent before destroy() is called on it.
        ViewGroup mWebViewParent = (ViewGroup) mWebView.getParent();
        if (mWebViewParent != null) {
            mWebViewParent.removeView(mWebView);
        }
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length == 0) {
                // Empty arrays mean the request was interrupted (e.g. the activity was recreated
                // while a request was in flight); the real answer comes later.
                sLogger.d("request permission interrupted, wait");
                return;
            }
            // A single denied entry is enough to kill the app; initData runs only when every entry
            // is granted.
            for (int i = 0; i < permissions.length; i++) {
                boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    // 不知道哪个或者多个权限被拒绝,全部杀 APP
                    sLogger.d("request permission fail, finish app");
                    AirApplication.getInstance().killApp();
                    return;
                }
            }
            sLogger.d("request permission success");
            initData();
        }
    }

    @Override
    public void onBackPressed() {
        Message.obtain();
        // Back skips the remaining delay by posting the same navigation message that initData
        // schedules; the delayed copy stays queued until onDestroy clears it.
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getParcelable(KEY_TARGET_URL) == null) {
            Message.obtain(mHandler, SplashHandler.START_MAIN_ACTIVITY).sendToTarget();
        } else {
            Message.obtain(mHandler, SplashHandler.START_TARGET_ACTIVITY, getIntent().getExtras().getParcelable(KEY_TARGET_URL)).sendToTarget();
        }
        super.onBackPressed();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

    private void initView() {
        // JavaScript is enabled so the splash page's scripts can run; the client below reacts when
        // the user follows a link.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is counted by its URL. Only START_MAIN_ACTIVITY is removed,
                // so a queued START_TARGET_ACTIVITY still fires after the delay.
                UmengLaunchAnalytics.countLaunch(url);
                // 如果用户点击链,不再自动跳转
                mHandler.removeMessages(SplashHandler.START_MAIN_ACTIVITY);
                mHeaderBar.setVisibility(View.VISIBLE);
                // The superclass result lets the link load inside this web view.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void initData() {
        // Two file searches are started, for ALL and for UNPANORAMA, both tagged with the
        // application's current event id.
        AirFileManager.getInstance().startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.ALL);
        AirFileManager.getInstance().startSearchCategory(AirApplication.getInstance().getEventId(), AirFileManager.Category.UNPANORAMA);

        // When mUpdateSplashResultData is set, the page is loaded from the index.html under the
        // file storage path; otherwise the default URL string resource is loaded.
        if (AirApplication.getInstance().mUpdateSplashResultData != null) {
            mWebView.loadUrl("file:///" + SystemUtils.getFileStoragePath() + "/Insta360Moment/app/splash/data/splash/index.html");
        } else {
            mWebView.loadUrl(getResources().getString(R.string.splash_url_default));
        }

        Message msg = Message.obtain();
        if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().getParcelable(KEY_TARGET_URL) == null) {
            msg.what = SplashHandler.START_MAIN_ACTIVITY;
            // 指定启动后显示哪个界面
            if (USBStorage.getInstance().isReady()) {
                // The flag is stored on this activity's own intent so SplashHandler can copy it
                // into the MainActivity intent later.
                getIntent().putExtra("main_activity_start_activity", MainActivity.StartActivity.USBStorageReady);
            }
        } else {
            msg.what = SplashHandler.START_TARGET_ACTIVITY;
            msg.obj = getIntent().getExtras().getParcelable(KEY_TARGET_URL);
        }
        // A message posted at time t is handled at t + 3000 ms, unless onDestroy or a link tap
        // removes it first.
        mHandler.sendMessageDelayed(msg, SPLASH_DURATION);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity
     * reachable; a message that arrives after the activity has been collected is ignored.
     */
    private static class SplashHandler extends Handler {

        private WeakReference<SplashActivity> mWeakSplashActivity;

        private static final int START_MAIN_ACTIVITY = 0;
        private static final int START_TARGET_ACTIVITY = 1;

        SplashHandler(SplashActivity splashActivity) {
            mWeakSplashActivity = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity splashActivity = mWeakSplashActivity.get();
            if (splashActivity == null) {
                return;
            }

            switch (msg.what) {
                case START_MAIN_ACTIVITY:
                    sLogger.d("start main activity");
                    Intent mainIntent = new Intent(splashActivity, MainActivity.class);
                    mainIntent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Gallery);
                    mainIntent.putExtra("main_activity_start_activity", splashActivity.getIntent().getSerializableExtra("main_activity_start_activity"));
                    splashActivity.startActivity(mainIntent);
                    splashActivity.finish();
                    break;
                case START_TARGET_ACTIVITY:
                    SchemeLauncher launcher = new SchemeLauncher();
                    // If SchemeLauncher cannot handle the Uri, the main screen opens on the
                    // Gallery tab as a fallback; the splash finishes in both cases.
                    if (!launcher.launch(splashActivity, (Uri) msg.obj)) {
                        Intent targetIntent = new Intent(splashActivity, MainActivity.class);
                        targetIntent.putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Gallery);
                        targetIntent.putExtra("main_activity_start_activity", splashActivity.getIntent().getSerializableExtra("main_activity_start_activity"));
                        splashActivity.startActivity(targetIntent);
                    }
                    splashActivity.finish();
                    break;
            }
        }
    }

}
