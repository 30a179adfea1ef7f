package com.melsatra.insta360.arutils.math;

/**
 * A unit quaternion (w, x, y, z) for interpolating rotations.
 */
public class Quaternion {

    public double w = 1, x, y, z;

    public Quaternion() {
    }

    public Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Takes the rotation of the matrix (row by row, as RotationMatrix keeps it).
     */
    public Quaternion set(RotationMatrix r) {
        double m00 = r.get(0, 0), m01 = r.get(0, 1), m02 = r.get(0, 2);
        double m10 = r.get(1, 0), m11 = r.get(1, 1), m12 = r.get(1, 2);
        double m20 = r.get(2, 0), m21 = r.get(2, 1), m22 = r.get(2, 2);
        double trace = m00 + m11 + m22;
        if (trace > 0) {
            double s = Math.sqrt(trace + 1.0) * 2;
            w = 0.25 * s;
            x = (m21 - m12) / s;
            y = (m02 - m20) / s;
            z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            double s = Math.sqrt(1.0 + m00 - m11 - m22) * 2;
            w = (m21 - m12) / s;
            x = 0.25 * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            double s = Math.sqrt(1.0 + m11 - m00 - m22) * 2;
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25 * s;
            z = (m12 + m21) / s;
        } else {
            double s = Math.sqrt(1.0 + m22 - m00 - m11) * 2;
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25 * s;
        }
        return normalize();
    }

    public Quaternion normalize() {
        double n = Math.sqrt(w * w + x * x + y * y + z * z);
        if (n > 0) {
            w /= n;
            x /= n;
            y /= n;
            z /= n;
        }
        return this;
    }

    /**
     * Moves this rotation the fraction t of the way to end along the shorter arc.
     */
    public Quaternion slerp(Quaternion end, float t) {
        double ew = end.w, ex = end.x, ey = end.y, ez = end.z;
        double dot = w * ew + x * ex + y * ey + z * ez;
        if (dot < 0) {
            dot = -dot;
            ew = -ew;
            ex = -ex;
            ey = -ey;
            ez = -ez;
        }
        double a, b;
        if (dot > 0.9995) {
            a = 1 - t;
            b = t;
        } else {
            double theta = Math.acos(Math.min(1, dot));
            double sin = Math.sin(theta);
            a = Math.sin((1 - t) * theta) / sin;
            b = Math.sin(t * theta) / sin;
        }
        w = a * w + b * ew;
        x = a * x + b * ex;
        y = a * y + b * ey;
        z = a * z + b * ez;
        return normalize();
    }

    public RotationMatrix toMatrix() {
        double[] m = new double[9];
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y - z * w);
        m[2] = 2 * (x * z + y * w);
        m[3] = 2 * (x * y + z * w);
        m[4] = 1 - 2 * (x * x + z * z);
        m[5] = 2 * (y * z - x * w);
        m[6] = 2 * (x * z - y * w);
        m[7] = 2 * (y * z + x * w);
        m[8] = 1 - 2 * (x * x + y * y);
        return RotationMatrix.fromArray(m);
    }
}
