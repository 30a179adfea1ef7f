package com.melsatra.insta360moment.model.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360moment.event.AirCameraOperationFailEvent;
import com.melsatra.insta360moment.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360moment.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.check.AirCameraCheck;
import com.melsatra.insta360moment.model.camera.check.AirCameraCheckActivation;
import com.melsatra.insta360moment.model.usbstorage.USBStorage;
import com.melsatra.insta360moment.model.usbstorage.USBStorageDetector;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The camera as a USB device. It is ABSENT until a mass-storage device is attached, PLUGIN while
 * attached and being checked, and READY once every check step has passed. Status changes post
 * AirCameraStatusChangeEvent(-100), each finished check step AirCameraCheckStatusChangeEvent(-101),
 * a READY camera AirCameraStorageStateChangeEvent(-113), a refused operation
 * AirCameraOperationFailEvent(-115); all are posted on the main thread.
 */
public class AirCamera {

    private static final Logger sLogger = Logger.getLogger(AirCamera.class);

    public static final String PREF_FIRMWARE_UPLOAD_URL = "camera_firmware_upload_url";
    private static final String DEFAULT_CAMERA_TYPE = "Air";

    private static AirCamera sInstance;

    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        READY,
    }

    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private AirCameraCheck mCameraCheckStep;
    private int mCameraCheckErrorCode = AirCameraCheck.ERROR_NONE;
    private int mCameraCheckSubErrorCode = 0;
    private String mSerial;
    private String mFWVersion;
    private String mCameraType = DEFAULT_CAMERA_TYPE;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mWatchedContext;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sLogger.d("usb broadcast " + intent.getAction());
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                onUsbDeviceAttached();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                onUsbDeviceDetached();
            }
        }
    };

    private AirCamera() {
    }

    public static synchronized AirCamera getInstance() {
        if (sInstance == null) {
            sInstance = new AirCamera();
        }
        return sInstance;
    }

    /**
     * Called once at start: listens for USB devices coming and going, and takes a device that is
     * already attached as just plugged in (its storage is ready at once).
     */
    public void watchUsb(Context context) {
        Context appContext = context.getApplicationContext();
        if (mWatchedContext != appContext) {
            mWatchedContext = appContext;
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(mUsbReceiver, filter);
            }
        }
        if (USBStorageDetector.isUSBStorageAttached()) {
            USBStorage.getInstance().init();
            onUsbDeviceAttached();
        }
    }

    /**
     * A device came: when it is mass storage (the camera in USB mode), its storage is brought up
     * after the usual delay and the camera goes PLUGIN and starts its check. Repeated calls for
     * the same attachment change nothing.
     */
    public void onUsbDeviceAttached() {
        if (!USBStorageDetector.isUSBStorageAttached()) {
            return;
        }
        USBStorage.getInstance().delayInit();
        if (mCameraStatus == CameraStatus.ABSENT) {
            readDeviceInfo();
            setCameraStatus(CameraStatus.PLUGIN);
            doCameraCheck(false);
        }
    }

    /**
     * A device went: once no mass storage is left, the storage goes ABSENT, a running check is
     * dropped without a result and the camera goes ABSENT.
     */
    public void onUsbDeviceDetached() {
        if (USBStorageDetector.isUSBStorageAttached()) {
            return;
        }
        USBStorage.getInstance().destroy();
        // Also a step that finished on its worker thread: its result may still be on the way to main.
        if (mCameraCheckStep != null) {
            mCameraCheckStep.cancel();
        }
        if (mCameraStatus != CameraStatus.ABSENT) {
            setCameraStatus(CameraStatus.ABSENT);
        }
    }

    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    public boolean isReady() {
        return mCameraStatus == CameraStatus.READY;
    }

    /**
     * Runs the camera check; activate asks the server to activate the camera instead of only
     * asking whether it is. With no camera attached the request is refused with -115.
     */
    public void doCameraCheck(boolean activate) {
        if (mCameraStatus == CameraStatus.ABSENT) {
            AirCameraOperationFailEvent event = new AirCameraOperationFailEvent(-115);
            event.setErrorCode(AirCameraCheck.ERROR_CAMERA_ABSENT);
            post(event);
            return;
        }
        if (mCameraCheckStep != null && !mCameraCheckStep.isFinished()) {
            mCameraCheckStep.cancel();
        }
        final AirCameraCheck step = new AirCameraCheckActivation(activate);
        mCameraCheckStep = step;
        mCameraCheckErrorCode = AirCameraCheck.ERROR_NONE;
        mCameraCheckSubErrorCode = 0;
        sLogger.d("camera check start, activate " + activate + ", serial " + getSerial());
        step.start(getSerial(), mCameraType, new AirCameraCheck.ICheckResultListener() {
            @Override
            public void onCheckResult(final AirCameraCheck check, final int errorCode, final int subErrorCode) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onCheckFinished(check, errorCode, subErrorCode);
                    }
                });
            }
        });
    }

    private void onCheckFinished(AirCameraCheck check, int errorCode, int subErrorCode) {
        // A step replaced by a newer one, or cancelled by a detach, reports nothing.
        if (check != mCameraCheckStep || check.isCanceled() || mCameraStatus == CameraStatus.ABSENT) {
            return;
        }
        sLogger.d("camera check finished, error " + errorCode + "(" + subErrorCode + ")");
        mCameraCheckErrorCode = errorCode;
        mCameraCheckSubErrorCode = subErrorCode;
        AirCameraCheckStatusChangeEvent event = new AirCameraCheckStatusChangeEvent(-101);
        event.mAirCameraCheck = check;
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
        if (errorCode == AirCameraCheck.ERROR_NONE && mCameraStatus != CameraStatus.READY) {
            setCameraStatus(CameraStatus.READY);
            EventBus.getDefault().post(new AirCameraStorageStateChangeEvent(-113));
        }
    }

    public AirCameraCheck getCameraCheckStep() {
        return mCameraCheckStep;
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }

    /**
     * The attached camera's serial number; with none readable from the device, the serial found
     * in the works' metadata (pref SERIAL). Null when neither is known.
     */
    public String getSerial() {
        if (!TextUtils.isEmpty(mSerial)) {
            return mSerial;
        }
        return SharedPreferenceUtils.getString("SERIAL", null);
    }

    /**
     * The firmware version the attached camera reports as its USB device version; null while no
     * camera is attached.
     */
    public String getFWVersion() {
        return mCameraStatus == CameraStatus.ABSENT ? null : mFWVersion;
    }

    /**
     * Where firmware is uploaded to the camera: a setting, by default the address in resources.
     */
    public String getFirmwareUploadUrl() {
        return SharedPreferenceUtils.getString(PREF_FIRMWARE_UPLOAD_URL,
                AirApplication.getInstance().getString(R.string.camera_firmware_upload_url));
    }

    private void readDeviceInfo() {
        mSerial = null;
        mFWVersion = null;
        mCameraType = DEFAULT_CAMERA_TYPE;
        UsbManager usbManager = (UsbManager) AirApplication.getInstance().getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getDeviceClass() != UsbConstants.USB_CLASS_MASS_STORAGE
                    && device.getDeviceClass() != UsbConstants.USB_CLASS_PER_INTERFACE) {
                continue;
            }
            // Reading these may need a permission the app does not hold; then they stay unknown.
            try {
                mSerial = device.getSerialNumber();
            } catch (RuntimeException e) {
                sLogger.d("serial number not readable: " + e);
            }
            try {
                mFWVersion = device.getVersion();
                if (!TextUtils.isEmpty(device.getProductName())) {
                    mCameraType = device.getProductName();
                }
            } catch (RuntimeException e) {
                sLogger.d("device version not readable: " + e);
            }
            break;
        }
    }

    private void setCameraStatus(CameraStatus status) {
        sLogger.d("camera status " + mCameraStatus + " -> " + status);
        mCameraStatus = status;
        post(new AirCameraStatusChangeEvent(-100));
    }

    private void post(final Object event) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
