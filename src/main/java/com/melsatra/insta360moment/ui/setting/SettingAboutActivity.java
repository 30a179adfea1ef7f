/*
 * Shows the app and firmware versions with update dots and opens upgrade dialogs. updateUI rereads
 * every value from AppVersionUtils, FirmwareVersionUtils and SystemUtils. It runs on each resume
 * and on each of the two subscribed bus events, which are delivered on the main thread. The row
 * taps use the same later-version checks as the dots, so tapping a row without a dot does nothing.
 */
package com.melsatra.insta360moment.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirNewFirmwareVersionDetectedEvent;
import com.melsatra.insta360moment.event.AirSettingAboutUpdateEvent;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.HeaderBar;
import com.melsatra.insta360moment.util.AppVersionUtils;
import com.melsatra.insta360moment.util.FirmwareVersionUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * About: the app's version and the camera's firmware version, each with a red dot when the
 * server named a newer one; tapping a row with a dot offers the upgrade.
 */
@LayoutId(R.layout.activity_setting_about)
public class SettingAboutActivity extends BaseActivity {

    private TextView mTvAppVersion;
    private TextView mTvFirmwareVersion;
    private View mAppRedDot;
    private View mFirmwareRedDot;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        // Starts the screen through SystemUtils.startActivity rather than starting the intent
        // directly.
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaderBar headerBar = findViewById(R.id.setting_about_header_bar);
        headerBar.setTitle(getString(R.string.setting_about));
        mTvAppVersion = findViewById(R.id.setting_about_app_version);
        mTvFirmwareVersion = findViewById(R.id.setting_about_firmware_version);
        mAppRedDot = findViewById(R.id.setting_about_app_red_dot);
        mFirmwareRedDot = findViewById(R.id.setting_about_firmware_red_dot);
        findViewById(R.id.setting_about_app_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the app row without a newer version does nothing.
                if (AppVersionUtils.hasLaterAppVersion()) {
                    showAppUpgradeDialog();
                }
            }
        });
        findViewById(R.id.setting_about_firmware_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                    // The firmware row follows the same rule, checked against the firmware
                    // version.
                    showFirmwareUpgradeDialog(1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made while another screen was in front.
        updateUI();
    }

    private void updateUI() {
        mTvAppVersion.setText(getString(R.string.setting_about_app_version, SystemUtils.getAppVersionName()));
        String firmware = FirmwareVersionUtils.getCameraFirmwareVersion();
        // An empty or null firmware version shows the no-camera text instead of a version.
        mTvFirmwareVersion.setText(TextUtils.isEmpty(firmware)
                ? getString(R.string.setting_about_no_camera)
                : getString(R.string.setting_about_firmware_version, firmware));
        // Each dot follows only its own later-version check.
        mAppRedDot.setVisibility(AppVersionUtils.hasLaterAppVersion() ? View.VISIBLE : View.GONE);
        mFirmwareRedDot.setVisibility(FirmwareVersionUtils.hasLaterFirmwareVersion() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirNewFirmwareVersionDetectedEvent(AirNewFirmwareVersionDetectedEvent event) {
        // Both events rebuild the whole screen through updateUI.
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingAboutUpdateEvent(AirSettingAboutUpdateEvent event) {
        updateUI();
    }
}
