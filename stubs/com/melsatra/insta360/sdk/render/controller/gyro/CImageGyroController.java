// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). For a still: the rotation that levels the picture, from the gravity the
// camera's accelerometer measured when it was taken.
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.extradata.Gyro;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CImageGyroController {

    private final Gyro mGyro;

    public CImageGyroController(Gyro gyro) {
        mGyro = gyro;
    }

    /**
     * Turns the measured gravity onto straight down (0, -1, 0); no sample, or no gravity, gives the
     * identity.
     */
    public Quaternion getGyroQuaternion() {
        if (mGyro == null) {
            return new Quaternion();
        }
        Vector3 gravity = new Vector3(mGyro.getAx(), mGyro.getAy(), mGyro.getAz());
        if (gravity.length() < 1e-6) {
            return new Quaternion();
        }
        gravity.normalize();
        return Quaternion.createFromRotationBetween(gravity, new Vector3(0, -1, 0));
    }
}
