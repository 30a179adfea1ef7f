/*
 * Hosts the main screen: community, gallery and settings fragments are swapped in one container by
 * a tab bar. On every resume, checks pick at most one prompt among a forced firmware upgrade, an
 * app upgrade and a screen-rotation hint. Intent extras drive navigation: onCreate and onNewIntent
 * read a tab to switch to and an activity to start, and onNewIntent also reads a one-off
 * operation. Each extra is cleared after use so it is not acted on twice. EventBus events re-run
 * the prompt checks and refresh the settings tab's red dot. Back presses need two taps within
 * three seconds to close the app.
 */
package com.melsatra.insta360moment.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360moment.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360moment.event.AirCheckDialogEvent;
import com.melsatra.insta360moment.event.AirNewFirmwareVersionDetectedEvent;
import com.melsatra.insta360moment.event.AirRefreshRedDotEvent;
import com.melsatra.insta360moment.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360moment.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.community.CommunityFragment;
import com.melsatra.insta360moment.ui.gallery.GalleryFragment;
import com.melsatra.insta360moment.ui.setting.SettingFragment;
import com.melsatra.insta360moment.ui.user.BackgroundTaskController;
import com.melsatra.insta360moment.ui.view.MainTabItem;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.AppVersionUtils;
import com.melsatra.insta360moment.util.FirmwareVersionUtils;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.Serializable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private static final Logger sLogger = Logger.getLogger(MainActivity.class);

    /**
     * Values for the main_activity_switch_to_tab extra, read by switchToTabIfNeeded.
     */
    public enum SwitchToTab {
        Community,
        Gallery,
        Settings;
    }

    /**
     * Values for the main_activity_start_activity extra; startActivityIfNeeded acts only on
     * USBStorageReady.
     */
    public enum StartActivity {
        Capture,
        CaptureActive,
        USBStorageReady;
    }

    /**
     * Values for the main_activity_operation extra, which is read only on the onNewIntent path.
     */
    public enum Operation {
        DoSwitchCameraMode;
    }

    /**
     * Requests the gallery tab. Whether it is shown from onCreate or from onNewIntent depends on
     * whether an existing instance receives the intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("main_activity_switch_to_tab", SwitchToTab.Gallery);
        context.startActivity(intent);
    }

    private static final String DIALOG_SCREEN_REVERSE = "dialog_screen_reverse";

    @Bind(R.id.main_tab_community)
    MainTabItem mTabCommunity;
    @Bind(R.id.main_tab_gallery)
    MainTabItem mTabGallery;
    @Bind(R.id.main_tab_setting)
    MainTabItem mTabSetting;
    @Bind(R.id.main_tab)
    LinearLayout mTabs;
    @Bind(R.id.main_floating_capture)
    FloatingActionButton mCaptureBtn;

    /**
     * Stays null until displayFragment first runs. onCreate shows a tab only when the intent
     * carries main_activity_switch_to_tab.
     */
    private Fragment mCurrentFragment;
    /**
     * Each fragment is created once per onCreate and reused. displayFragment adds it on first use
     * and afterwards only hides and shows it.
     */
    private CommunityFragment mCommunityFragment;
    private GalleryFragment mGalleryFragment;
    private SettingFragment mSettingFragment;

    /**
     * Elapsed-realtime time of the back press that last showed the exit toast; 0 means none yet.
     */
    private long mLastTimeOnBackPressed;

    /**
     * Cleared the first time checkDialog reaches the rotation check, so the hint is considered at
     * most once per activity instance.
     */
    private boolean mIsScreenReverseNeedNotify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 清除保存的状态，避免 Fragment 被自动恢复
        if (savedInstanceState != null) {
            // Must happen before super.onCreate, the call in which the fragment manager would
            // otherwise restore old fragments beside the new ones initData creates.
            savedInstanceState.clear();
        }

        super.onCreate(savedInstanceState);

        // initData creates the fragments that displayFragment compares against, so it must run
        // before the switch methods. It also touches mTabSetting, so views must be bound once
        // super.onCreate returns.
        initData();
        switchToTabIfNeeded();
        startActivityIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, the getIntent calls below would still read the extras of the original
        // launch.
        setIntent(intent);
        switchToTabIfNeeded();
        doOperationIfNeed();
        startActivityIfNeeded();
    }

    private void initData() {
        mLastTimeOnBackPressed = 0;

        mCommunityFragment = new CommunityFragment();
        mGalleryFragment = new GalleryFragment();
        mSettingFragment = new SettingFragment();

        // At startup the dot reflects only pending upgrades; the event handlers below also count
        // unread notifications.
        if (AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion()) {
            mTabSetting.setRedDotVisibility(View.VISIBLE);
        }
    }

    private void displayFragment(Fragment fragment) {
        // Passing null or the fragment already shown does nothing, including the tab enabling
        // below.
        if (fragment != null && fragment != mCurrentFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            // On first display, the fragment is added and a back-stack entry recorded; later
            // displays only show it.
            if (!fragment.isAdded()) {
                transaction.add(R.id.main_fragment_container, fragment);
                transaction.addToBackStack(null);
            } else {
                transaction.show(fragment);
            }
            // commit runs later, but mCurrentFragment changes at once, so a second call before the
            // transaction executes already compares against the new fragment.
            transaction.commit();
            mCurrentFragment = fragment;

            if (mCurrentFragment == mCommunityFragment) {
                UmengCommunityAnalytics.Community_Explore();
            }

            // The tab of the shown fragment ends up enabled and the other two disabled; showing
            // the gallery, for example, enables only mTabGallery.
            mTabGallery.setEnabled(fragment == mGalleryFragment);
            mTabCommunity.setEnabled(fragment == mCommunityFragment);
            mTabSetting.setEnabled(fragment == mSettingFragment);
        }
    }

    @OnClick(R.id.main_floating_capture)
    public void onCaptureClicked(View view) {
    }

    @OnClick({R.id.main_tab_community, R.id.main_tab_gallery, R.id.main_tab_setting})
    public void onTabClicked(View view) {
        // A repeat tap on the community tab scrolls it to the top and refreshes it. The other tabs
        // ignore a repeat through displayFragment's same-fragment check, though the settings tab
        // still records its analytics event.
        switch (view.getId()) {
            case R.id.main_tab_community:
                if (mCurrentFragment == mCommunityFragment) {
                    mCommunityFragment.scrollToTopAndRefresh();
                } else {
                    displayFragment(mCommunityFragment);
                }
                break;
            case R.id.main_tab_gallery:
                displayFragment(mGalleryFragment);
                break;
            case R.id.main_tab_setting:
                UmengSettingAnalystic.settingClickSettingTab();
                displayFragment(mSettingFragment);
                break;
        }
    }

    private void switchToTabIfNeeded() {
        // The value is read, then replaced by a null extra, so a later call with no new request
        // leaves the current tab alone.
        Object obj = getIntent().getSerializableExtra("main_activity_switch_to_tab");
        if (obj != null) {
            SwitchToTab tab = (SwitchToTab) obj;
            switch (tab) {
                case Community:
                    displayFragment(mCommunityFragment);
                    break;
                case Gallery:
                    displayFragment(mGalleryFragment);
                    break;
                case Settings:
                    displayFragment(mSettingFragment);
                    break;
            }

            getIntent().putExtra("main_activity_switch_to_tab", (Serializable) null);
        }
    }

    private void doOperationIfNeed() {
        Object obj = getIntent().getSerializableExtra("main_activity_operation");
        if (obj != null) {
            Operation operation = (Operation) obj;
            switch (operation) {
                case DoSwitchCameraMode:
                    SystemUtils.checkBlueToothForSwitchMode(this);
                    break;
            }

            getIntent().putExtra("main_activity_operation", (Serializable) null);
        }
    }

    private void startActivityIfNeeded() {
        Object obj = getIntent().getSerializableExtra("main_activity_start_activity");
        if (obj != null) {
            StartActivity startActivity = (StartActivity) obj;
            switch (startActivity) {
                // CameraInsertedActivity puts this same extra key on its SplashActivity intent.
                case USBStorageReady:
                    showOpenDocumentTreeIfNeeded();
                    break;
            }

            getIntent().putExtra("main_activity_start_activity", (Serializable) null);
        }
    }

    public void checkDialog() {
        FwUpgradeResultData firmwareUpgradeResultData = AirApplication.getInstance().mFirmwareUpgradeResultData;
        // A forced firmware upgrade takes precedence when notification is still wanted. In that
        // case only that dialog is shown, and neither the app-upgrade check nor the rotation check
        // runs on this call.
        if (FirmwareVersionUtils.hasLaterFirmwareVersion() && AirApplication.getInstance().mIsFirmwareUpgradeNeedNotify && firmwareUpgradeResultData.forced) {
            showFirmwareUpgradeDialog(1);
        } else {
            // 检查是否需要弹出App升级提示
            UpgradeResultData appUpgradeResultData = AirApplication.getInstance().mUpgradeResultData;
            // The app dialog needs a later version that is forced, or that is marked important,
            // still to be notified and different (ignoring case) from the name stored under
            // app_not_prompt_version_name. For example, important with stored "2.1" and
            // versionName "2.1" shows nothing.
            if (AppVersionUtils.hasLaterAppVersion() && (appUpgradeResultData.forced || (appUpgradeResultData.important_tag && AirApplication.getInstance().mIsAppUpgradeNeedNotify && !SharedPreferenceUtils.getString("app_not_prompt_version_name", "").equalsIgnoreCase(appUpgradeResultData.versionName)))) {
                showAppUpgradeDialog();
            } else {
                // 检查是否需要弹出屏幕旋转提示
                if (mIsScreenReverseNeedNotify) {
                    mIsScreenReverseNeedNotify = false;
                    // The hint also requires the stored setting_screen_reverse flag (default true)
                    // and the system auto-rotate switch being off.
                    if (SharedPreferenceUtils.getBoolean("setting_screen_reverse", true)) {
                        if (SystemUtils.isSettingAutoRotateON() == false) {
                            showScreenReverseDialog();
                        }
                    }
                }
            }
        }
    }

    public void showScreenReverseDialog() {
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.tip_screen_reverse)
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                        startActivity(intent);
                        // Both buttons re-run checkDialog. The rotation flag is already false, so
                        // only upgrade prompts can follow.
                        checkDialog();
                    }

                    @Override
                    public void onCancelClicked() {
                        checkDialog();
                    }
                }).show(getSupportFragmentManager(), DIALOG_SCREEN_REVERSE);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCheckDialogEvent(AirCheckDialogEvent event) {
        checkDialog();
    }

    public void hideMainTab() {
        mTabs.setVisibility(View.GONE);
        mCaptureBtn.setVisibility(View.GONE);
    }

    public void showMainTab() {
        mTabs.setVisibility(View.VISIBLE);
        mCaptureBtn.setVisibility(View.GONE);
    }

    /**
     * A share target's sign-in started from the Gallery's share popup answers here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result reaches the gallery fragment whatever the request code, so GalleryFragment
        // must ignore codes it does not own.
        mGalleryFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In the gallery's select mode, back only leaves that mode and does not count toward the
        // exit double press.
        if (mCurrentFragment == mGalleryFragment && mGalleryFragment.isSelectMode()) {
            mGalleryFragment.setSelectMode(false);
        } else {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // A second press within 3000 ms of the toast kills the app. For example, presses at
            // 10000 and 12500 ms exit. With 10000 and 13500 ms, the second press shows the toast
            // again and restarts the window.
            if (elapsedRealtime - mLastTimeOnBackPressed > 3000) {
                showToast(new AirToast().setInfoText(R.string.exit_app).setType(AirToast.Type.Warn));
                mLastTimeOnBackPressed = elapsedRealtime;
            } else {
                AirApplication.getInstance().killApp();
            }
        }
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNewFirmwareDetectedEvent(AirNewFirmwareVersionDetectedEvent event) {
        // Only events with id -117 and error code 0 refresh the dot.
        if (event.getEventId() == -117) {
            if (event.getErrorCode() == 0) {
                // The dot is hidden only when there is no later app version, no later firmware and
                // no unread notification; any one of them shows it.
                mTabSetting.setRedDotVisibility(!AppVersionUtils.hasLaterAppVersion() && !FirmwareVersionUtils.hasLaterFirmwareVersion() && BackgroundTaskController.getInstance().getUnReadNotificationCount() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirRefreshRedDotEvent(AirRefreshRedDotEvent event) {
        // Same rule as the firmware event, applied to every refresh event without filtering.
        mTabSetting.setRedDotVisibility(!AppVersionUtils.hasLaterAppVersion() && !FirmwareVersionUtils.hasLaterFirmwareVersion() && BackgroundTaskController.getInstance().getUnReadNotificationCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
