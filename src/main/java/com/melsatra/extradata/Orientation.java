/*
 * Orientation holds four components x, y, z and w, defaulting to 0, 0, 0 and 1, and converts them
 * to and from 32 bytes of little-endian doubles through Utils.
 */
package com.melsatra.extradata;

import java.io.Serializable;

import okio.ByteString;

public class Orientation implements Serializable {

    private static final long serialVersionUID = 6026785079627496404L;

    double x = 0, y = 0;
    double z = 0, w = 1;

    /**
     * Null data gives null; x, y, z and w come from offsets 0, 8, 16 and 24, so at least 32 bytes
     * are needed. This layout puts x first, unlike Euler's getSrcValues, which puts w first.
     */
    public static Orientation create(ByteString data) {
        Orientation orientation = null;
        if (data != null) {
            orientation = new Orientation();
            byte[] gyroBytes = data.toByteArray();
            orientation.x = Utils.toDouble(gyroBytes, 0);
            orientation.y = Utils.toDouble(gyroBytes, 8);
            orientation.z = Utils.toDouble(gyroBytes, 16);
            orientation.w = Utils.toDouble(gyroBytes, 24);
        }
        return orientation;
    }

    /**
     * Mirrors create's offsets, so create(o.toByteString()) restores all four values.
     */
    public ByteString toByteString() {
        byte[] dataX = Utils.double2Bytes(x);
        byte[] dataY = Utils.double2Bytes(y);
        byte[] dataZ = Utils.double2Bytes(z);
        byte[] dataW = Utils.double2Bytes(w);
        byte[] result = new byte[32];
        System.arraycopy(dataX, 0, result, 0, 8);
        System.arraycopy(dataY, 0, result, 8, 8);
        System.arraycopy(dataZ, 0, result, 16, 8);
        System.arraycopy(dataW, 0, result, 24, 8);
        return ByteString.of(result);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getW() {
        return w;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setW(double w) {
        this.w = w;
    }

}
