package com.melsatra.insta360.arutils.math;

/**
 * A 3x3 rotation, kept as nine values in the order the stabilizer writes them (row by row).
 */
public class RotationMatrix {

    final double[] m = new double[9];

    public RotationMatrix() {
        m[0] = m[4] = m[8] = 1;
    }

    public static RotationMatrix fromArray(double[] values) {
        RotationMatrix r = new RotationMatrix();
        System.arraycopy(values, 0, r.m, 0, 9);
        return r;
    }

    public double get(int row, int col) {
        return m[row * 3 + col];
    }

    public double[] toArray() {
        return m.clone();
    }

    /**
     * Writes the rotation as a 4x4 matrix with no translation. Untransposed it uses the layout of
     * FulldataGyroStabilizerDecoder.matrix3x3To4x4 (values i*3+j at i*4+j).
     */
    public void toArray(float[] matrix4x4, boolean transpose) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double v;
                if (i < 3 && j < 3) {
                    v = transpose ? m[j * 3 + i] : m[i * 3 + j];
                } else {
                    v = i == j ? 1 : 0;
                }
                matrix4x4[i * 4 + j] = (float) v;
            }
        }
    }
}
