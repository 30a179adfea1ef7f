// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Rotations from and to angles. The order is yaw (around y), then pitch
// (around x), then roll (around z).
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class QuaternionUtils {

    /**
     * Angles in radians: x is the pitch, y the yaw and z the roll.
     */
    public static Quaternion angleQuaternion(double x, double y, double z) {
        Quaternion q = new Quaternion().fromAngleAxis(Vector3.Axis.Y, Math.toDegrees(y));
        q.multiply(new Quaternion().fromAngleAxis(Vector3.Axis.X, Math.toDegrees(x)));
        q.multiply(new Quaternion().fromAngleAxis(Vector3.Axis.Z, Math.toDegrees(z)));
        return q;
    }

    /**
     * The inverse of angleQuaternion for a rotation matrix: {pitch, yaw, roll} in radians.
     */
    public static double[] matrixToAngles(Matrix4 matrix) {
        double[] m = matrix.getDoubleValues();
        // Rajawali's toRotationMatrix lays the rotation out so that element (row, col) is
        // m[row * 4 + col]
        double r02 = m[2];
        double r22 = m[10];
        double r12 = m[6];
        double r10 = m[4];
        double r11 = m[5];
        double pitch = Math.asin(Math.max(-1, Math.min(1, -r12)));
        double yaw = Math.atan2(r02, r22);
        double roll = Math.atan2(r10, r11);
        return new double[]{pitch, yaw, roll};
    }
}
