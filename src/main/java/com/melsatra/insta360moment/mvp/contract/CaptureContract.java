/*
 * Declares the presenter and view for the main capture screen. It covers photo and video capture,
 * live streaming, preview, setting and filter popups, and status and toast display. Several
 * operations exist on both sides under the same name, such as capture,
 * updatePanoramaViewVisibility, updateAntiShake, updateLatency, updateBitrate, and the filter and
 * popup methods. Where the two versions differ, the view's version takes more arguments.
 */
package com.melsatra.insta360moment.mvp.contract;

import com.melsatra.insta360moment.model.camera.settings.CaptureResolution;
import com.melsatra.insta360moment.model.manager.AirCaptureManager;
import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.IBaseView;

public interface CaptureContract {

    interface Presenter extends IBasePresenter {

        void capture();

        void startLive();

        void stopLive();

        void tryStartPreview();

        /**
         * Only the resource array comes in here. The View version also takes the mode, ISO,
         * shutter, EV, WB and resolution.
         */
        void createCaptureSettingPopupWindow(int[] arrayRes);

        void createStyleFilterPopupWindow();

        void createBeautyFilterPopupWindow();

        void setCaptureResolution(CaptureResolution captureResolution);

        void switchMode(int which);

        void onRecordFinish(String filePath);

        void updateSetting();

        void updateBitrate();

        void updateLatency();

        void updateLogo();

        void updateExposure();

        void updateAntiShake();

        void updateRemovePurple();

        void updateBeautyFilter();

        void updateStyleFilter();

        void updatePanoramaViewVisibility();

        void updateThumb();

        void doCapture();

        void doRecord();

        void onStop();

        void onResume();

    }

    interface View extends IBaseView<Presenter> {

        /**
         * init and updateCaptureMode take an AirCaptureManager.CaptureMode, not the BLE mode type.
         */
        void init(AirCaptureManager.CaptureMode captureMode);

        void updateCaptureMode(AirCaptureManager.CaptureMode captureMode);

        void onCaptureFail();

        void onCaptureStorgaeless();

        void updatePanoramaViewVisibility();

        void playSource();

        void onLoadThumb();

        void updateCaptureThumb();

        void doFlash();

        void capture();

        void captureSetBackground(int resId);

        void captureSetEnable(boolean enable);

        void recordFail();

        void createCaptureSettingPopupWindow(AirCaptureManager.CaptureMode captureMode, int iso, int shutter, int ev, int wb, CaptureResolution captureResolution, int[] arrayRes);

        void updateCameraStatus();

        void createStyleFilterPopupWindow(AirCaptureManager.CaptureMode captureMode);

        void createBeautyFilterPopupWindow(AirCaptureManager.CaptureMode captureMode);

        void updateStyleFilter();

        /**
         * getBeautyFilterLevel, isAntiShakeEnabled and isRemovePurpleEnabled are the only View
         * methods here that return values.
         */
        int getBeautyFilterLevel();

        void updateBeautyFilter();

        void currentStorageDisable();

        boolean isAntiShakeEnabled();

        boolean isRemovePurpleEnabled();

        void updateAntiShake();

        void updateResolutionBitrate();

        /**
         * Unlike the presenter's updateBitrate, this one takes the bitrate as a String.
         */
        void updateBitrate(String bitrate);

        void hasNotAudioPermission();

        void recordTimeShort();

        void updateLatency();

        void latencyStartCount(int i);

        void latencyStopCount();

        void liveConnectingDisplay();

        void liveResetDisplay();

        void liveDisconnectingDisplay();

        void setLiveMsg(String msg);

        void liveEndForPlatform(int platform);

        void showLiveDynamicView();

        void showCameraNotConnectedToast();

        void showToastInfo(String msg);

        void showLoading();

        void hideLoading();
    }

}
