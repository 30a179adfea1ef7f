// Stand-in for the native gyro stabilisation library (com.melsatra.algorithm.GyroStabilizer).
// Plain Java: it integrates the rotation rates into an orientation, low-pass filters that
// orientation, and gives the rotation from the shaky orientation to the smoothed one. Deterministic.
package com.melsatra.algorithm;

import java.util.ArrayDeque;
import java.util.Iterator;

public class GyroStabilizer {

    private static final int HISTORY = 256;

    /**
     * 0 ONE, 1 nano, 2 air: the camera the samples come from.
     */
    private final int type;
    /**
     * Smoothing strength; the filter follows the orientation with a time constant of
     * strength / 30 seconds.
     */
    private final int strength;
    // orientation (w, x, y, z) integrated from the rates, and its smoothed copy
    private final double[] q = {1, 0, 0, 0};
    private final double[] s = {1, 0, 0, 0};
    private double lastTime = Double.NaN;
    private final ArrayDeque<double[]> history = new ArrayDeque<>();
    private boolean released;

    public GyroStabilizer(int type, int strength) {
        this.type = type;
        this.strength = Math.max(1, strength);
    }

    public int getType() {
        return type;
    }

    public void inputGyroData(float[] gravity, float[] rotation, double timeSec) {
        inputGyroData(new double[]{gravity[0], gravity[1], gravity[2]},
                new double[]{rotation[0], rotation[1], rotation[2]}, timeSec);
    }

    /**
     * @param gravity  the gravity vector (only its presence matters to this filter)
     * @param rotation angular rates in rad/s around x, y, z
     * @param timeSec  sample time in seconds
     */
    public void inputGyroData(double[] gravity, double[] rotation, double timeSec) {
        if (released) {
            throw new IllegalStateException("stabilizer released");
        }
        double dt = Double.isNaN(lastTime) ? 0 : timeSec - lastTime;
        if (dt < 0 || dt > 1) {
            dt = 0;
        }
        lastTime = timeSec;
        // integrate: q = q * exp(w dt / 2)
        double wx = rotation[0], wy = rotation[1], wz = rotation[2];
        double rate = Math.sqrt(wx * wx + wy * wy + wz * wz);
        if (rate > 0 && dt > 0) {
            double half = rate * dt / 2;
            double k = Math.sin(half) / rate;
            mul(q, new double[]{Math.cos(half), wx * k, wy * k, wz * k}, q);
            normalize(q);
        }
        // low-pass the orientation
        double tau = strength / 30.0;
        double alpha = dt <= 0 ? 1 : dt / (tau + dt);
        if (history.isEmpty()) {
            System.arraycopy(q, 0, s, 0, 4);
        } else {
            nlerp(s, q, alpha);
        }
        double[] entry = new double[10];
        entry[0] = timeSec;
        double[] correction = new double[4];
        // rotation taking the shaky view to the smooth one: s * q^-1
        mul(s, new double[]{q[0], -q[1], -q[2], -q[3]}, correction);
        toMatrix(correction, entry, 1);
        history.addLast(entry);
        if (history.size() > HISTORY) {
            history.removeFirst();
        }
    }

    /**
     * @param out     a 3x3 rotation, row by row
     * @param timeSec the time asked for; -1.0 (or a time after the last sample) gives the latest.
     *                An earlier time gives the latest sample at or before it.
     */
    public void getSmoothedMatrix(double[] out, double timeSec) {
        double[] found = null;
        if (timeSec >= 0) {
            Iterator<double[]> it = history.descendingIterator();
            while (it.hasNext()) {
                double[] e = it.next();
                if (e[0] <= timeSec) {
                    found = e;
                    break;
                }
            }
        }
        if (found == null) {
            found = timeSec >= 0 && !history.isEmpty() && timeSec < history.peekFirst()[0]
                    ? history.peekFirst() : history.peekLast();
        }
        if (found == null) {
            identity(out);
        } else {
            System.arraycopy(found, 1, out, 0, 9);
        }
    }

    public void release() {
        released = true;
        history.clear();
    }

    /**
     * The camera base space is the focused (viewer) space turned a quarter turn about x: out =
     * Rx(-90) * in * Rx(90).
     */
    public static void focusedToCameraBaseRotation(double[] in, double[] out) {
        double[] rx = {1, 0, 0, 0, 0, -1, 0, 1, 0};
        double[] rxT = {1, 0, 0, 0, 0, 1, 0, -1, 0};
        double[] tmp = new double[9];
        mul3(rxT, in, tmp);
        mul3(tmp, rx, out);
    }

    private static void mul3(double[] a, double[] b, double[] out) {
        double[] r = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
            }
        }
        System.arraycopy(r, 0, out, 0, 9);
    }

    private static void identity(double[] out) {
        for (int i = 0; i < 9; i++) {
            out[i] = i % 4 == 0 ? 1 : 0;
        }
    }

    private static void mul(double[] a, double[] b, double[] out) {
        double w = a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3];
        double x = a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2];
        double y = a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1];
        double z = a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0];
        out[0] = w;
        out[1] = x;
        out[2] = y;
        out[3] = z;
    }

    private static void normalize(double[] v) {
        double n = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2] + v[3] * v[3]);
        for (int i = 0; i < 4; i++) {
            v[i] /= n;
        }
    }

    private static void nlerp(double[] from, double[] to, double t) {
        double dot = from[0] * to[0] + from[1] * to[1] + from[2] * to[2] + from[3] * to[3];
        double sign = dot < 0 ? -1 : 1;
        for (int i = 0; i < 4; i++) {
            from[i] = from[i] * (1 - t) + sign * to[i] * t;
        }
        normalize(from);
    }

    private static void toMatrix(double[] q, double[] out, int o) {
        double w = q[0], x = q[1], y = q[2], z = q[3];
        out[o] = 1 - 2 * (y * y + z * z);
        out[o + 1] = 2 * (x * y - z * w);
        out[o + 2] = 2 * (x * z + y * w);
        out[o + 3] = 2 * (x * y + z * w);
        out[o + 4] = 1 - 2 * (x * x + z * z);
        out[o + 5] = 2 * (y * z - x * w);
        out[o + 6] = 2 * (x * z - y * w);
        out[o + 7] = 2 * (y * z + x * w);
        out[o + 8] = 1 - 2 * (x * x + y * y);
    }
}
