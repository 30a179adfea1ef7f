/*
 * Gives every activity shared setup and helpers. onCreate applies the current language's locale to
 * the resources. It registers with EventBus when the subclass declares @Subscribe methods,
 * inflates and binds the layout named by @LayoutId, and, unless @NoOrientationControl is present,
 * starts a sensor listener that flips between portrait and reverse portrait. onResume and onPause
 * set a foreground flag that the camera, camera-check and USB-storage handlers read before showing
 * toasts or dialogs. The share flow stores the chosen target and a login event id so that the
 * later AirLoginEvent or activity result can be matched back to that choice. onDestroy undoes
 * these registrations.
 */
package com.melsatra.insta360moment.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360moment.event.AirCameraOperationFailEvent;
import com.melsatra.insta360moment.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.event.AirUSBStorageStatusChangeEvent;
import com.melsatra.insta360moment.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.camera.check.AirCameraCheck;
import com.melsatra.insta360moment.model.camera.check.AirCameraCheckActivation;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.model.usbstorage.USBStorageDetector;
import com.melsatra.insta360moment.mvp.view.AppUpgradeDialog;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.main.WebviewActivity;
import com.melsatra.insta360moment.ui.share.SharePopupWindow;
import com.melsatra.insta360moment.ui.view.dialog.AirCameraCheckActivationDialog;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.dialog.FirmwareUpgradeDialog;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.ui.view.toast.AirToastPopupWindow;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {

    protected static final Logger sLogger = Logger.getLogger(BaseActivity.class);
    private static final String DIALOG_FIRMWARE_UPGRADE = "dialog_firmware_upgrade";
    private static final String DIALOG_APP_UPGRADE_GOOGLE = "dialog_app_upgrade_google";
    private static final String DIALOG_APP_UPGRADE_OFFICIAL = "dialog_app_upgrade_official";
    private static final String DIALOG_LOGIN = "dialog_login";
    /**
     * Request code for the document-tree picker; onActivityResult sends every other request code
     * to the share login path.
     */
    private static final int REQUEST_CODE_USB_STORAGE_OPEN_DOCUMENT_TREE = 999;
    protected static final String DIALOG_CAMERA_CHECK = "dialog_camera_check";
    protected boolean mHasHeaderBar = true;
    /**
     * Created on the first showToast and set back to null by hideToast, so the next toast builds
     * and positions a new window.
     */
    private AirToastPopupWindow mAirToastPopupWindow;
    /**
     * Built once on first use and kept for reuse; hiding only dismisses it.
     */
    private Dialog mLoadingDialog;
    protected AirCameraCheckActivationDialog mAirCameraCheckActivationDialog;
    private PowerManager.WakeLock mWakeLock;
    /**
     * True between onResume and onPause.
     */
    private boolean mIsActivityForeground = false;
    private SensorManager mSensorManager;
    private OrientationListener mOrientationListener;
    private SharePopupWindow mSharePopupWindow;
    private ShareTarget mBaseShareTarget;
    /**
     * Event id taken from the application when a share target is selected; onAirLoginEvent ignores
     * login events with any other id.
     */
    private int mBaseShareLoginEventId;
    /**
     * Reset to false on each share target selection so that onActivityResult forwards at most one
     * login result to that target.
     */
    private boolean mIsLoginResultGot;
    /**
     * Receives the mapped login result from onAirLoginEvent; replaced on every
     * showSharePopupWindow call.
     */
    private IOnShareTargetLoginResultListener mOnShareTargetLoginResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        syncLanguage();

        // 按当前语言更新资源的Locale
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Setting the locale before updateConfiguration makes string lookups after this point use
        // the language chosen in AirLanguageManager.
        conf.setLocale(AirLanguageManager.getInstance().getCurrentLanguage().getLocale());
        res.updateConfiguration(conf, dm);

        // 里面有使用@Subscribe注解的方法, 就注册EventBus
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.getAnnotation(Subscribe.class) != null) {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                // One annotated method is enough to register, so the scan stops at the first
                // match.
                break;
            }
        }

        // LayoutId
        LayoutId layoutIdAnno = getClass().getAnnotation(LayoutId.class);
        // Without @LayoutId the subclass must set its own content view, and ButterKnife.bind is
        // not called here.
        if (layoutIdAnno != null) {
            int layoutId = layoutIdAnno.value();
            setContentView(layoutId);
            ButterKnife.bind(this);
        }

        // NoOrientationControl
        NoOrientationControl noOrientationControlAnno = getClass().getAnnotation(NoOrientationControl.class);
        // Both sensors are needed because getRotationMatrix combines gravity and geomagnetic
        // readings; onDestroy unregisters both.
        if (noOrientationControlAnno == null) {
            // 传感器和无方向控制只能选一个.
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mOrientationListener = new OrientationListener();
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    protected void onDestroy() {
        // The toast popup and loading dialog are dismissed before the window goes away, and any
        // wake lock from setScreenAlwaysWaked(true) is released.
        hideToast();
        hideLoading();
        setScreenAlwaysWaked(false);
        ButterKnife.unbind(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mSensorManager != null) {
            if (mOrientationListener != null) {
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                mOrientationListener = null;
            }
            mSensorManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // When the application's launched-activity count is below 2, for example 1, MainActivity
        // is started. Subclasses can turn this off through launchMainActivityOnFinish.
        if (launchMainActivityOnFinish() && AirApplication.getInstance().getLaunchedActivityCount() < 2) {
            MainActivity.launch(this);
        }
    }

    /**
     * Override to return false when finishing this activity should never start MainActivity.
     */
    protected boolean launchMainActivityOnFinish() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set first, so event handlers dispatched after this point treat the activity
        // as visible.
        setActivityForeground(true);
        syncLanguage();
        MobclickAgent.onResume(this);
        // The simple class name is used as the page name, so each subclass is tracked as its own
        // page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityForeground(false);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    private void syncLanguage() {
        AirLanguageManager.getInstance().syncLanguage();
    }

    /**
     * 显示Toast
     *
     * @param toast Toast的内容
     */
    public void showToast(final AirToast toast) {
        // A call on the main thread runs at once; a call from any other thread is posted with
        // runOnUiThread, so callers may use any thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafely(toast);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastSafely(toast);
                }
            });
        }
    }

    private void showToastSafely(final AirToast toast) {
        // A posted runnable can run after the activity has begun finishing, and a popup cannot be
        // attached to a dying window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mAirToastPopupWindow == null) {
            mAirToastPopupWindow = new AirToastPopupWindow(this, getAirToastTheme());
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            // The popup sits 56dp below the top. Outside full screen the status bar height is
            // added so the popup clears the visible status bar. Position is fixed when the popup
            // is created; later toasts are queued into the same window by add.
            if (isFullScreen()) {
                mAirToastPopupWindow.showAtLocation(contentView, Gravity.TOP, 0, SystemUtils.dp2px(56));
            } else {
                mAirToastPopupWindow.showAtLocation(contentView, Gravity.TOP, 0, SystemUtils.dp2px(56) + SystemUtils.getStatusBarHeight());
            }
        }
        mAirToastPopupWindow.add(toast);
    }

    /**
     * 隐藏Toast
     */
    public void hideToast() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideToastSafely();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideToastSafely();
                }
            });
        }
    }

    private void hideToastSafely() {
        if (mAirToastPopupWindow != null) {
            // Queued toasts are cleared before the dismiss, and the null lets the next showToast
            // rebuild the popup with the current full-screen state.
            mAirToastPopupWindow.removeAll();
            mAirToastPopupWindow.dismiss();
            mAirToastPopupWindow = null;
        }
    }

    /**
     * 设置Toast的风格
     *
     * @return Toast的风格(默认黑色)
     */
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.dark;
    }

    /**
     * 显示loading界面
     */
    public void showLoading() {
        // Shows a dialog the user cannot cancel, with no cancel listener.
        showLoading(false, null);
    }

    public void showLoading(final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showLoadingSafely(cancelable, onCancelListener);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingSafely(cancelable, onCancelListener);
                }
            });
        }
    }

    private void showLoadingSafely(boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // The window style is chosen from isFullScreen only when the dialog is first built; later
        // setFullScreen calls do not restyle it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.base_activity_loading);
            mLoadingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.activity_base_loading, null));
            WindowManager.LayoutParams lp = mLoadingDialog.getWindow().getAttributes();
            if (isFullScreen()) {
                mLoadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            mLoadingDialog.getWindow().setAttributes(lp);
        }
        // Cancelable and the listener are applied only when the dialog is not already showing, so
        // a second call while it is visible keeps the first call's options.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.setCancelable(cancelable);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnCancelListener(onCancelListener);
            mLoadingDialog.show();
        }
    }

    /**
     * 隐藏loading界面
     */
    public void hideLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideLoadingSafely();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSafely();
                }
            });
        }
    }

    private void hideLoadingSafely() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    public void showAppUpgradeDialog() {
        // Clearing the application flag stops the upgrade prompt from being raised again for the
        // pending result.
        AirApplication.getInstance().mIsAppUpgradeNeedNotify = false;
        // 当前渠道为Official
        if ("Official".equals("GooglePlay")) {
            showAppUpgradeGoogleDialog();
        } else {
            showAppUpgradeOfficialDialog();
        }
    }

    private void showAppUpgradeGoogleDialog() {
        final UpgradeResultData upgradeResultData = AirApplication.getInstance().mUpgradeResultData;
        final AirConfirmDialog dialog = new AirConfirmDialog();
        // A forced upgrade shows a quit button and no checkbox. Otherwise the title carries the
        // version, for example "v" + version, with the note as description and an unchecked "don't
        // prompt" box.
        if (upgradeResultData.forced) {
            dialog.setButtonCancel(R.string.quit_app).setTitle(R.string.app_upgrade_title).setDescription(R.string.app_down_fail);
        } else {
            dialog.setButtonCancel(R.string.cancel)
                    .setTitle(getString(R.string.find_app_version, "v" + upgradeResultData.version))
                    .setDescription(upgradeResultData.cNNote)
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(false);
        }
        dialog
                .setIcon(R.drawable.all_ic_problem)
                .setButtonConfirm(R.string.to_google_update)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        Intent intent = new Intent(BaseActivity.this, WebviewActivity.class);
                        intent.putExtra("webview_page_url", "https://play.google.com/store/apps/details?id=com.melsatra.insta360one");
                        startActivity(intent);
                    }

                    @Override
                    public void onCancelClicked() {
                        if (upgradeResultData.forced) {
                            // Declining a forced upgrade ends the app.
                            AirApplication.getInstance().killApp();
                        }
                        if (dialog.isCheckBoxChecked()) {
                            // A checked box stores this version name under
                            // app_not_prompt_version_name.
                            SharedPreferenceUtils.setString("app_not_prompt_version_name", upgradeResultData.versionName);
                        }
                    }
                });
        dialog.show(getSupportFragmentManager(), DIALOG_APP_UPGRADE_GOOGLE);
    }

    private void showAppUpgradeOfficialDialog() {
        new AppUpgradeDialog().show(getSupportFragmentManager(), DIALOG_APP_UPGRADE_OFFICIAL);
    }

    public void showFirmwareUpgradeDialog(int from) {
        // Cleared so the pending firmware prompt is not shown again; the caller's from value
        // reaches the dialog through its arguments bundle.
        AirApplication.getInstance().mIsFirmwareUpgradeNeedNotify = false;
        FirmwareUpgradeDialog firmwareUpgradeDialog = new FirmwareUpgradeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("firmware_update_dialog_from", from);
        firmwareUpgradeDialog.setArguments(bundle);
        firmwareUpgradeDialog.show(getSupportFragmentManager(), DIALOG_FIRMWARE_UPGRADE);
    }

    /**
     * Set while the activity is resumed. While it is false, the camera and USB storage handlers
     * ignore their events.
     */
    public void setActivityForeground(boolean activityForeground) {
        mIsActivityForeground = activityForeground;
    }

    public boolean isActivityForeground() {
        return mIsActivityForeground;
    }

    /**
     * True adds the full-screen flag and sticky immersive mode that hides the navigation bar.
     * False only clears the flag and leaves systemUiVisibility as it was.
     */
    protected void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(lp);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        // Reads the window's flag bit, so it reflects setFullScreen and any other code that sets
        // FLAG_FULLSCREEN on this window.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Passing true releases any held lock and acquires a new one. Passing false releases only the
     * lock from the latest call, and only if it is still held.
     */
    protected void setScreenAlwaysWaked(boolean alwaysWaked) {
        if (alwaysWaked) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright, and ON_AFTER_RELEASE lets it
            // stay on briefly after release. The tag is this activity's toString.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, toString());
            mWakeLock.acquire();
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * 相机状态改变事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are handled, and only while the activity is in the foreground.
        if (event.getEventId() != -100) return;
        if (!isActivityForeground()) return;
        // The status comes from the camera singleton, not from the event. Statuses other than
        // PLUGIN and ABSENT show nothing.
        AirCamera.CameraStatus status = AirCamera.getInstance().getCameraStatus();
        switch (status) {
            case PLUGIN:
                showToast(new AirToast().setInfoText(R.string.usb_connect));
                break;
            case ABSENT:
                showToast(new AirToast().setInfoText(R.string.usb_disconnect));
                break;
        }
    }

    /**
     * 相机检查事件处理
     */
    @Subscribe
    public void onAirCameraCheckStatusChangeEvent(AirCameraCheckStatusChangeEvent event) {
        if (event.getEventId() != -101) return;
        if (!isActivityForeground()) return;
        AirCameraCheck airCameraCheck = AirCamera.getInstance().getCameraCheckStep();
        // The activation dialog appears only when the check reports a non-zero error code and the
        // current check step is activation.
        if (AirCamera.getInstance().getCameraCheckErrorCode() != 0 && airCameraCheck instanceof AirCameraCheckActivation) {
            // A dialog that is still visible is kept rather than stacking a second one.
            if (mAirCameraCheckActivationDialog != null && mAirCameraCheckActivationDialog.isVisible()) return;
            mAirCameraCheckActivationDialog = new AirCameraCheckActivationDialog();
            mAirCameraCheckActivationDialog.show(getSupportFragmentManager(), DIALOG_CAMERA_CHECK);
        }
    }

    /**
     * 相机操作失败事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraOperationFailEvent(AirCameraOperationFailEvent event) {
        if (event.getEventId() == -115 && !isActivityForeground()) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUSBStorageStatusChangeEvent(AirUSBStorageStatusChangeEvent event) {
        // Only events with id -119 are handled, and only while in the foreground.
        if (event.getEventId() != -119) return;
        if (!isActivityForeground()) return;
        USBStorage.USBStorageStatus status = USBStorage.getInstance().getUSBStorageStatus();
        switch (status) {
            case READY:
                sLogger.d("usb storage ready detected");
                showToast(new AirToast().setInfoText(R.string.usb_connect));
                // Once storage is ready, the directory picker is opened if no usable tree URI has
                // been saved.
                showOpenDocumentTreeIfNeeded();
                break;
            case ABSENT:
                sLogger.d("usb storage absent detected");
                showToast(new AirToast().setInfoText(R.string.usb_disconnect));
                break;
        }
    }

    protected void showOpenDocumentTreeIfNeeded() {
        // The picker opens when no URI is saved, when fromTreeUri gives null for the saved URI, or
        // when the tree it points to does not exist.
        String usbStoragePath = SharedPreferenceUtils.getString("app_usb_storage_path", null);
        DocumentFile documentFile = null;
        if (usbStoragePath != null) {
            sLogger.d("saved uri is not null, but documentFile created by uri is null");
            documentFile = DocumentFile.fromTreeUri(AirApplication.getInstance(), Uri.parse(usbStoragePath));
        }
        if (usbStoragePath == null || documentFile == null || !documentFile.exists()) {
            sLogger.d("usbStoragePath " + usbStoragePath);
            sLogger.d("documentFile " + documentFile);
            if (documentFile != null) {
                sLogger.d("documentFile.exists() " + documentFile.exists());
            }
            showOpenDocumentTree();
        }
    }

    public void showOpenDocumentTree() {
        // The user picks a directory in the system picker; the result returns to onActivityResult
        // under request code 999.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_CODE_USB_STORAGE_OPEN_DOCUMENT_TREE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_USB_STORAGE_OPEN_DOCUMENT_TREE:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen tree URI is saved, then USBStorage is destroyed and, if storage
                    // is attached, initialised again so it picks up the new tree.
                    SharedPreferenceUtils.setString("app_usb_storage_path", data.getData().toString());
                    USBStorage.getInstance().destroy();
                    if (USBStorageDetector.isUSBStorageAttached()) {
                        USBStorage.getInstance().init();
                    }
                }
                break;
            default:
                // Any other request code is treated as a share login result and forwarded to the
                // selected target at most once per selection.
                if (mBaseShareTarget != null) {
                    if (!mIsLoginResultGot) {
                        mIsLoginResultGot = true;
                        mBaseShareTarget.onLoginResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    /**
     * errorCode is 0 on success, -12011 when the login event reports error code 2, and -12012 for
     * any other non-zero code.
     */
    public interface IOnShareTargetLoginResultListener {
        void onShareTargetLoginResult(ShareTarget shareTarget, int errorCode, String platform);
    }

    /**
     * The listener is kept for the login result. Each selection takes a fresh event id from the
     * application, resets the once-only flag and starts the target's login with this activity as
     * host.
     */
    public void showSharePopupWindow(SharePopupWindow.Type type, IOnShareTargetLoginResultListener listener) {
        mOnShareTargetLoginResultListener = listener;
        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setType(type);
        mSharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                mBaseShareTarget = shareTarget;
                mBaseShareLoginEventId = AirApplication.getInstance().getEventId();
                mIsLoginResultGot = false;
                mBaseShareTarget.login(mBaseShareLoginEventId, BaseActivity.this);
            }
        });
        mSharePopupWindow.show(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Drops login events from earlier selections or other sources by comparing with the latest
        // selection's event id.
        if (mBaseShareLoginEventId != event.getEventId()) return;
        if (mOnShareTargetLoginResultListener == null) return;
        // Maps the event's code to the listener's code; for example, event code 2 becomes -12011
        // and event code 5 becomes -12012.
        switch (event.getErrorCode()) {
            case 0:
                mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, 0, event.getPlatform());
                break;
            case 2:
                mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, -12011, event.getPlatform());
                break;
            default:
                mOnShareTargetLoginResultListener.onShareTargetLoginResult(mBaseShareTarget, -12012, event.getPlatform());
        }
    }

    /**
     * The checkbox starts from the HIDE_LOGIN_DIALOG preference, which defaults to true. With
     * isCheckUploadToServer the description names uploadToServerTitle and the cancel button names
     * platform. The dialog is returned so the caller can read its checkbox later.
     */
    protected AirConfirmDialog showInstaLoginDialog(final boolean isCheckUploadToServer, String uploadToServerTitle, String platform, AirConfirmDialog.AirConfirmDialogButtonClickListener airConfirmDialogButtonClickListener) {
        AirConfirmDialog dialog = new AirConfirmDialog();
        if (!isCheckUploadToServer) {
            dialog.setCloseVisible(true).setIcon(R.drawable.all_ic_problem).setTitle(R.string.not_login).setDescription(R.string.not_login_desc)
                    .setCheckBoxVisible(true).setCheckBoxChecked(SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", true))
                    .setButtonConfirm(R.string.login_firt).setButtonCancel(R.string.share_first).setAirConfirmDialogButtonClickListener(airConfirmDialogButtonClickListener)
                    .show(getSupportFragmentManager(), DIALOG_LOGIN);
        } else {
            dialog.setCloseVisible(true).setIcon(R.drawable.all_ic_problem).setTitle(R.string.not_login).setDescription(getString(R.string.not_login_desc_with_check_server, uploadToServerTitle))
                    .setCheckBoxVisible(true).setCheckBoxChecked(SharedPreferenceUtils.getBoolean("HIDE_LOGIN_DIALOG", true))
                    .setButtonConfirm(R.string.login_firt).setButtonCancel(getString(R.string.share_only, platform)).setAirConfirmDialogButtonClickListener(airConfirmDialogButtonClickListener)
                    .show(getSupportFragmentManager(), DIALOG_LOGIN);
        }
        return dialog;
    }

    /**
     * Keeps the latest reading from each sensor and recomputes the tilt after every event from
     * either one.
     */
    private class OrientationListener implements SensorEventListener {

        private float[] mAccelerometerValues = new float[3];
        private float[] mMagneticFieldValues = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticFieldValues = event.values;
            }
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometerValues = event.values;
            }
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private void calculateOrientation() {
            float[] values = new float[3];
            // Inside this method R is the rotation matrix, which shadows the app's resource class
            // R.
            float[] R = new float[9];

            SensorManager.getRotationMatrix(R, null, mAccelerometerValues, mMagneticFieldValues);
            // getOrientation writes azimuth, pitch and roll in radians to values[0], values[1] and
            // values[2]; only pitch and roll are used.
            SensorManager.getOrientation(R, values);

            double[] degrees = new double[3];
            degrees[1] = Math.toDegrees(values[1]);
            degrees[2] = Math.toDegrees(values[2]);
            // Orientation changes only when pitch is at least as large as roll and beyond 45
            // degrees. For example, pitch -60 and roll 10 gives portrait, pitch 70 gives reverse
            // portrait, and pitch 30 or a roll-dominant tilt leaves it unchanged.
            if (Math.abs(degrees[1]) >= Math.abs(degrees[2]) && Math.abs(degrees[1]) > 45) {
                if (degrees[1] > 0) {
                    // Checking the current value first avoids requesting the same orientation on
                    // every sensor event.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                } else {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        }
    }
}
