package com.melsatra.insta360moment.model.camera.check;

/**
 * One step of the check a camera goes through after it is plugged in. A step runs once: start
 * hands it the camera's serial and type, and it reports exactly one result unless cancelled first.
 */
public abstract class AirCameraCheck {

    /**
     * Codes of a failed step. The sub-error code carries the cause (the server's code, or -9998
     * when the server could not be reached).
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_CAMERA_ABSENT = -14000;
    public static final int ERROR_UNACTIVATED = -14001;
    public static final int ERROR_ACTIVATE_FAIL = -14002;
    public static final int SUB_ERROR_NETWORK = -9998;

    public interface ICheckResultListener {
        void onCheckResult(AirCameraCheck check, int errorCode, int subErrorCode);
    }

    private ICheckResultListener mListener;
    private volatile boolean mCanceled = false;
    private volatile boolean mFinished = false;

    public final void start(String serial, String cameraType, ICheckResultListener listener) {
        mListener = listener;
        run(serial, cameraType);
    }

    /**
     * Does the step's work; must end, possibly on another thread, with one call to finish.
     */
    protected abstract void run(String serial, String cameraType);

    protected final void finish(int errorCode, int subErrorCode) {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // A cancelled step still ends, but nobody hears of its result.
        if (!mCanceled && mListener != null) {
            mListener.onCheckResult(this, errorCode, subErrorCode);
        }
    }

    public void cancel() {
        mCanceled = true;
        onCancel();
    }

    protected void onCancel() {
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public boolean isFinished() {
        return mFinished;
    }
}
