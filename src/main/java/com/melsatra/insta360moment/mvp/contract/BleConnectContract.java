/*
 * Pairs a BLE scan-and-connect view with its presenter. The view gets scan start, each ScanResult,
 * completion, connect start and success, failure codes, and help and not-found callbacks. The
 * presenter takes taps on a device item with its position, and on help and not-found.
 */
package com.melsatra.insta360moment.mvp.contract;

import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.BleConnectAdapter;
import com.melsatra.insta360moment.mvp.view.IBaseView;
import com.clj.fastble.data.ScanResult;

public class BleConnectContract {

    public interface View extends IBaseView<Presenter> {

        void init();

        void onBleScanStart();

        void onBleScanning(ScanResult result);

        void onBleScanComplete();

        void onBleScanFail(int errorCode);

        void onBleConnectStart();

        void onBleConnectSuccess(int position);

        void onBleConnectFail(int errorCode);

        void onClickHelp();

        void onClickNotFound();
    }

    public interface Presenter extends IBasePresenter {

        void clickBleDeviceItem(int position, BleConnectAdapter.BleDeviceItem item);

        void clickHelp();

        void clickNotFound();

    }

}
