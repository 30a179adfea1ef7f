// Stand-in for the Megvii landmark FaceDetector (licence-bound native SDK). The licence check always
// fails here, so detection finds no faces and callers fall back to placing stickers by hand.
package com.megvii.landmark;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.megvii.facepp.sdk.Facepp;

import java.io.File;

public class FaceDetector {

    public enum DetectState {
        SUCCESS,
        NO_LICENSE,
        FAILED
    }

    public interface OnLicenseCallback {
        void onSuccess();

        void onFailed();
    }

    public interface OnDetectCallback {
        void result(DetectState state);

        void detect(int width, int height, Facepp.Face[] faces);
    }

    public FaceDetector(Context context, int minFaceSize, int rotation, String apiKey, String apiSecret) {
    }

    /**
     * The licence server is not reachable from this stand-in: the check always fails.
     */
    public void takeLicense(OnLicenseCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * Without a licence no detection runs: the state is NO_LICENSE and no face list is given
     * (the image size is still reported).
     */
    public void detect(File image, OnDetectCallback callback) {
        if (callback == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getAbsolutePath(), options);
        callback.result(DetectState.NO_LICENSE);
        callback.detect(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), null);
    }

    /**
     * Nothing is held: without a licence no native detector was made.
     */
    public void release() {
    }
}
