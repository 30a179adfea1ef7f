/*
 * Keeps one app-wide READY or ABSENT flag for USB storage. It posts an
 * AirUSBStorageStatusChangeEvent on the default EventBus only when init or destroy actually flips
 * the flag, so repeated calls post nothing. Both transitions post the same event argument, so a
 * listener learns the direction from isReady or getUSBStorageStatus. delayInit defers init on the
 * main-thread handler, and init and destroy both clear everything queued on that handler.
 */
package com.melsatra.insta360moment.model.usbstorage;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360moment.event.AirUSBStorageStatusChangeEvent;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class USBStorage {

    private static final Logger sLogger = Logger.getLogger(USBStorage.class);

    /**
     * Milliseconds that delayInit waits before calling init.
     */
    private static final int DELAY_INIT_DURATION = 3000;

    private static USBStorage sInstance;

    public enum USBStorageStatus {
        ABSENT,     //未就绪
        READY,      //就绪
    }

    /**
     * Marked volatile so isReady sees a write made on another thread.
     */
    private volatile USBStorageStatus mUSBStorageStatus;

    private Handler mHandler;

    public USBStorage() {
        mUSBStorageStatus = USBStorageStatus.ABSENT;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static USBStorage getInstance() {
        if (sInstance == null) {
            sInstance = new USBStorage();
        }
        return sInstance;
    }

    public void init() {
        if (mUSBStorageStatus == USBStorageStatus.ABSENT) {
            mHandler.removeCallbacksAndMessages(null);
            sLogger.d("USBStorageStatus is set to READY");
            mUSBStorageStatus = USBStorageStatus.READY;
            EventBus.getDefault().post(new AirUSBStorageStatusChangeEvent(-119));
        }
    }

    /**
     * Each call queues another runnable. The first one to fire sets READY and removes the rest.
     * For example, calls at 0 s and 1 s give a single READY change at 3 s.
     */
    public void delayInit() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }, DELAY_INIT_DURATION);
    }

    /**
     * Posts only on the READY to ABSENT change. It always clears any queued delayed init, so a
     * detach right after an attach leaves the storage ABSENT.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mUSBStorageStatus == USBStorageStatus.READY) {
            sLogger.d("USBStorageStatus is set to ABSENT");
            mUSBStorageStatus = USBStorageStatus.ABSENT;
            EventBus.getDefault().post(new AirUSBStorageStatusChangeEvent(-119));
        }
    }

    public boolean isReady() {
        return mUSBStorageStatus == USBStorageStatus.READY;
    }

    public USBStorageStatus getUSBStorageStatus() {
        return mUSBStorageStatus;
    }

}
