/*
 * Euler holds three angles plus four separate components x, y, z and w, and converts the angles to
 * and from a 24-byte little-endian block through Utils; the four components never enter that
 * block.
 */
package com.melsatra.extradata;

import java.io.Serializable;

import okio.ByteString;

public class Euler implements Serializable {

    private static final long serialVersionUID = 7832899955581351254L;

    double yaw, pitch, roll;
    double x = 0, y = 0;
    double z = 0, w = 1;

    public static Euler create(ByteString data) {
        Euler euler = null;
        if (data != null) {
            euler = new Euler();
            byte[] gyroBytes = data.toByteArray();
            euler.pitch = Utils.toDouble(gyroBytes, 0);
            euler.yaw = Utils.toDouble(gyroBytes, 8);
            euler.roll = Utils.toDouble(gyroBytes, 16);
        }
        return euler;
    }

    /**
     * Order here is yaw, pitch, roll, unlike the byte layout, and setValues(double[]) takes the
     * same order, so the two round-trip.
     */
    public double[] getValues() {
        return new double[]{yaw, pitch, roll};
    }

    /**
     * Both this and setSrcValues use w, x, y, z order; w defaults to 1 and the other three to 0.
     */
    public double[] getSrcValues() {
        return new double[]{w, x, y, z};
    }

    public ByteString toByteString() {
        byte[] dataPitch = Utils.double2Bytes(pitch);
        byte[] dataYaw = Utils.double2Bytes(yaw);
        byte[] dataRoll = Utils.double2Bytes(roll);
        byte[] result = new byte[24];
        System.arraycopy(dataPitch, 0, result, 0, 8);
        System.arraycopy(dataYaw, 0, result, 8, 8);
        System.arraycopy(dataRoll, 0, result, 16, 8);
        return ByteString.of(result);
    }

    public void setValues(double[] values) {
        setValues(values[0], values[1], values[2]);
    }

    public void setValues(double y, double p, double r) {
        this.yaw = y;
        this.pitch = p;
        this.roll = r;
    }

    public void setSrcValues(double[] values) {
        this.w = values[0];
        this.x = values[1];
        this.y = values[2];
        this.z = values[3];
    }

    public String getStringId() {
        return "[" + yaw + "," + pitch + "," + roll + "]";
    }

    @Override
    public String toString() {
        return "Euler{" +
                "yaw=" + yaw +
                ", pitch=" + pitch +
                ", roll=" + roll +
                '}';
    }
}
