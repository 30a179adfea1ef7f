/*
 * run turns the camera's serial into one server request, or fails at once when there is no serial
 * or the request cannot be built. The request is subscribed on the io scheduler with a 10-second
 * timeout, so its answer comes later and may come on another thread. A timeout or transport error
 * goes to onError, and an answer goes to onServerAnswer; both end in finish with the code for the
 * step's mode. mSubscription is what onCancel unsubscribes.
 */
package com.melsatra.insta360moment.model.camera.check;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.support.InstaApiResult;
import com.melsatra.insta360moment.util.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Asks the server whether the camera is activated (isActivated) or, when activate is set, asks it
 * to activate the camera (activate). Only a server answer of code 0 (and, for the query, an
 * "activated" flag that is true) passes; every other answer or a failed request is a failure.
 */
public class AirCameraCheckActivation extends AirCameraCheck {

    private static final Logger sLogger = Logger.getLogger(AirCameraCheckActivation.class);

    private final boolean mActivate;
    private Subscription mSubscription;

    public AirCameraCheckActivation(boolean activate) {
        mActivate = activate;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void run(String serial, String cameraType) {
        if (serial == null || serial.isEmpty()) {
            sLogger.e("camera activation check without a serial");
            // Without a serial no request is sent, and the step fails with the same sub-code as an
            // unreachable server.
            finish(mActivate ? ERROR_ACTIVATE_FAIL : ERROR_UNACTIVATED, SUB_ERROR_NETWORK);
            return;
        }
        Observable request;
        try {
            request = mActivate ? AirApi.activate(serial, cameraType) : AirApi.isActivate(serial);
        } catch (RuntimeException e) {
            sLogger.e("camera activation request not built: " + e);
            finish(mActivate ? ERROR_ACTIVATE_FAIL : ERROR_UNACTIVATED, SUB_ERROR_NETWORK);
            return;
        }
        // If nothing arrives within 10 seconds, timeout sends a TimeoutException to onError, so
        // the step still finishes.
        mSubscription = request.subscribeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sLogger.e("camera activation request failed: " + e);
                        finish(mActivate ? ERROR_ACTIVATE_FAIL : ERROR_UNACTIVATED, SUB_ERROR_NETWORK);
                    }

                    @Override
                    public void onNext(Object o) {
                        // An answer of any other type is passed on as null, which onServerAnswer
                        // reports as a network failure.
                        onServerAnswer(o instanceof InstaApiResult ? (InstaApiResult) o : null);
                    }
                });
    }

    private void onServerAnswer(InstaApiResult result) {
        sLogger.d("camera activation answer (activate " + mActivate + "): " + result);
        int failCode = mActivate ? ERROR_ACTIVATE_FAIL : ERROR_UNACTIVATED;
        if (result == null) {
            finish(failCode, SUB_ERROR_NETWORK);
        } else if (result.code != 0) {
            // The server's own code becomes the sub-code; for example, a query answered with code
            // 7 finishes with ERROR_UNACTIVATED and 7.
            finish(failCode, result.code);
        } else if (mActivate) {
            finish(ERROR_NONE, 0);
        } else {
            JSONObject data = result.data;
            // A query answered with code 0 still fails when data is missing or "activated" is not
            // true; the sub-code is then 0.
            finish(data != null && data.getBooleanValue("activated") ? ERROR_NONE : failCode, 0);
        }
    }

    @Override
    protected void onCancel() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
