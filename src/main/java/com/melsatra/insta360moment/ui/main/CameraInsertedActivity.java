/*
 * Handles a launch meant to report attached USB storage. When the storage detector confirms it,
 * the camera singleton is told. If no activity of the app is running, SplashActivity is started
 * with the main_activity_start_activity extra set to USBStorageReady, the key and value
 * MainActivity's startActivityIfNeeded acts on. Nothing is shown, and the activity finishes inside
 * onCreate in every case.
 */
package com.melsatra.insta360moment.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.usbstorage.USBStorageDetector;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.util.Logger;

public class CameraInsertedActivity extends BaseActivity{

    private static final Logger sLogger = Logger.getLogger(CameraInsertedActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLogger.d("CameraInsertedActivity onCreate");

        if (USBStorageDetector.isUSBStorageAttached()) {
            sLogger.d("USBStorage inserted");
            AirCamera.getInstance().onUsbDeviceAttached();
            AirApplication airApplication = AirApplication.getInstance();
            // When an activity is already running, no new screen is started, and the camera has
            // still been told about the device.
            if (!airApplication.isActivityRunning()) {
                sLogger.d("start SplashActivity");
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("main_activity_start_activity", MainActivity.StartActivity.USBStorageReady);
                startActivity(intent);
            }
        }

        // 确保该 Activity 立即结束
        finish();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }
}
