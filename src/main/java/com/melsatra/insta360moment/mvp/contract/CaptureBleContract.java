/*
 * Declares the presenter and view for remote capture over a BLE link. The presenter takes mode
 * selections, setting toggles and picks, interval and duration edits, and device changes. The view
 * shows battery, loading, per-mode status, settings popups, the countdown and capture results.
 * Setting values use the camera settings model types, and modes are
 * AirCaptureBleManager.CaptureBleMode values.
 */
package com.melsatra.insta360moment.mvp.contract;

import com.melsatra.insta360moment.model.camera.settings.EVSetting;
import com.melsatra.insta360moment.model.camera.settings.Exposure;
import com.melsatra.insta360moment.model.camera.settings.Shutter;
import com.melsatra.insta360moment.model.camera.settings.WB;
import com.melsatra.insta360moment.model.manager.AirCaptureBleManager;
import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.IBaseView;
import com.melsatra.insta360moment.ui.view.toast.AirToast;

import java.util.List;

public class CaptureBleContract {

    public interface Presenter extends IBasePresenter {
        void onCaptureModeSelected();

        void onRecordModeSelected();

        void onTimeLapseModeSelected();

        void onIntervalShootingModeSelected();

        void onCaptureCountDownOver();

        void setCaptureSettingsChecked(boolean isChecked);

        /**
         * Each settings click carries isChecked, the new toggle state. Most matching View show
         * methods receive the list of choices plus the currently selected one.
         */
        void onISOSettingsClicked(boolean isChecked);

        void onShutterSettingsClicked(boolean isChecked);

        void onEvSettingsClicked(boolean isChecked);

        void onWBSettingsClicked(boolean isChecked);

        void onLatencySettingsClicked(boolean isChecked);

        void onExposureSettingsClicked(boolean isChecked);

        void onISOSelected(int iso);

        void onShutterClicked();

        void onShutterSelected(Shutter shutter);

        /**
         * EV travels as a position, matching the EVSetting plus defaultEvIndex that
         * showEvPopupWindow takes. ISO and latency travel as int values, and shutter, WB and
         * exposure travel as objects.
         */
        void onEvSelected(int evPosition);

        void onWBSelected(WB wb);

        void onLatencySelected(int latency);

        void onExposureSelected(Exposure exposure);

        void onLOGChecked(boolean isChecked);

        void onRAWChecked(boolean isChecked);

        void onIntervalClicked();

        /**
         * Interval and duration each have a click, a confirm carrying the new int, and a cancel
         * carrying nothing. The view opens their popups with the current value and closes them
         * with the mode, a capture type and the updated value.
         */
        void onIntervalConfirm(int interval);

        void onIntervalCancel();

        void onDurationClicked();

        void onDurationConfirm(int duration);

        void onDurationCancel();

        void changeBleDevice();
    }


    public interface View extends IBaseView<Presenter> {
        void init(int batteryLevel);

        void onBatteryChange(int battery);

        void showLoading();

        void hideLoading();

        void showToast(AirToast airToast);

        void onChangeBleDevice();

        /**
         * The three capture-settings methods each receive the current CaptureBleMode.
         */
        void showCaptureSettings(AirCaptureBleManager.CaptureBleMode captureMode);

        void dismissCaptureSettings(AirCaptureBleManager.CaptureBleMode captureMode);

        void updateCaptureSettings(AirCaptureBleManager.CaptureBleMode captureMode);

        void showAsCapture();

        void showCameraStorageError(int errorCode);

        void showAsRecord(int recordState);

        /**
         * All three are plain ints, so callers must keep the order: remaining shots, then the
         * minimum, then the maximum.
         */
        void showAsIntervalShooting(int remainShootingNum, int minRemainShotNum, int maxRemainShotNum);

        /**
         * These are also positional ints: total time, then average power use, then
         * tfRemainPercent.
         */
        void showAsTimeLapse(int totalTime, int avgPowerConsume, int tfRemainPercent);

        void showIntervalPopupWindow(int interval);

        void dismissIntervalPopupWindow(AirCaptureBleManager.CaptureBleMode captureMode,
                                        int updateCaptureType, int updateInterval);

        void showDurationPopupWindow(int duration);

        void dismissDurationPopupWindow(AirCaptureBleManager.CaptureBleMode captureMode,
                                        int updateCaptureType, int updateDuration);

        void showISOPopupWindow(List<Integer> isoList, int selectedIso);

        void showShutterPopupWindow(List<Shutter> shutterList, Shutter selectedShutter);

        void showEvPopupWindow(EVSetting evSetting, int defaultEvIndex);

        void showWBPopupWindow(List<WB> wbList, WB selectedWB);

        void showLatencyPopupWindow(List<Integer> latencyList, int selectedLatency);

        void showExposurePopupWindow(List<Exposure> exposureList, Exposure selectedExposure);

        void dismissAllCaptureSettingPopupWindows();

        void onCaptureStart();

        void onRecordStart();

        void onTimeLapseStart();

        void onIntervalShootingStart();

        void onCaptureSuccess();

        /**
         * Each failure callback takes an int state or error code, while the success callbacks take
         * nothing.
         */
        void onCaptureFail(int captureState);

        void onRecordSuccess();

        void onRecordFail(int recordState);

        /**
         * startCaptureCountDown, stopCaptureCountDown and isCaptureCountingDown are the view's
         * countdown controls. isCaptureCountingDown is the only View method here that returns a
         * value.
         */
        void startCaptureCountDown(int captureCountDownTime);

        void stopCaptureCountDown();

        boolean isCaptureCountingDown();

        void onRecordTimeChanged(int currentTime);

        void onTimeLapseTimeChanged(int currentTime);

        void onIntervalShootingTimeChanged(int currentShotNum);

        void onTimeLapseSuccess();

        void onTimeLapseFail(int timeLapseState);

        void onIntervalShootingSuccess();

        void onIntervalShootingFail(int intervalShootingState);

        /**
         * A thumbnail result arrives either as a file path or as an int error code.
         */
        void onThumbnailLoadSuccess(String thumbnailPath);

        void onThumbnailLoadFail(int errorCode);
    }

}
