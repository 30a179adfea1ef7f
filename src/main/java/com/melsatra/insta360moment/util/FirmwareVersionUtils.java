package com.melsatra.insta360moment.util;

import android.text.TextUtils;

import com.melsatra.insta360moment.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.AirCamera;

/**
 * Compares the camera's firmware with the latest firmware the server named at start. The version
 * of the last camera seen is remembered, so the answer holds while no camera is attached.
 */
public class FirmwareVersionUtils {

    public static final String PREF_CAMERA_FW_VERSION = "camera_fw_version";

    /**
     * The firmware version of the attached camera, else of the last camera seen; null when no
     * camera was ever seen.
     */
    public static String getCameraFirmwareVersion() {
        String version = AirCamera.getInstance().getFWVersion();
        if (!TextUtils.isEmpty(version)) {
            SharedPreferenceUtils.setString(PREF_CAMERA_FW_VERSION, version);
            return version;
        }
        return SharedPreferenceUtils.getString(PREF_CAMERA_FW_VERSION, null);
    }

    /**
     * True when the server's firmware is newer than the camera's; false while no answer has come,
     * the server has no firmware, or no camera was ever seen.
     */
    public static boolean hasLaterFirmwareVersion() {
        FwUpgradeResultData data = AirApplication.getInstance().mFirmwareUpgradeResultData;
        if (data == null || TextUtils.isEmpty(data.version)) {
            return false;
        }
        String cameraVersion = getCameraFirmwareVersion();
        if (TextUtils.isEmpty(cameraVersion)) {
            return false;
        }
        return AppVersionUtils.compareVersion(data.version, cameraVersion) > 0;
    }
}
