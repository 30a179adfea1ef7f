/*
 * Gyro holds one timed inertial sample: a timestamp, three rotation-rate axes, three acceleration
 * axes, three auxiliary acceleration axes and a GyroType. create and toByteString share a 56-byte
 * little-endian layout: the timestamp, then gx, gy, gz, then ax, ay, az, eight bytes apiece. The
 * auxiliary axes and the type stay outside that layout, so the caller must pass the type back in
 * when parsing.
 */
package com.melsatra.extradata;

import java.io.Serializable;

import okio.ByteString;

public class Gyro implements Serializable {

    private static final long serialVersionUID = -5831451639223413759L;

    /**
     * Null data gives null. Timestamp comes from bytes 0 to 7 via Utils.toLong, then gx at 8, gy
     * at 16, gz at 24, ax at 32, ay at 40 and az at 48. At least 56 bytes are needed, and aax, aay
     * and aaz stay 0.
     */
    public static Gyro create(ByteString data, GyroType gyroType) {
        Gyro gyro = null;
        if (data != null) {
            gyro = new Gyro();
            byte[] gyroBytes = data.toByteArray();
            gyro.timestamp = Utils.toLong(gyroBytes);
            double gX = Utils.toDouble(gyroBytes, 8);
            double gY = Utils.toDouble(gyroBytes, 16);
            double gZ = Utils.toDouble(gyroBytes, 24);
            double aX = Utils.toDouble(gyroBytes, 32);
            double aY = Utils.toDouble(gyroBytes, 40);
            double aZ = Utils.toDouble(gyroBytes, 48);
            gyro.ax = aX;
            gyro.ay = aY;
            gyro.az = aZ;
            gyro.gx = gX;
            gyro.gy = gY;
            gyro.gz = gZ;
            gyro.gyroType = gyroType;
        }
        return gyro;
    }

    /**
     * 时间戳
     */
    long timestamp;

    /**
     * 加速度 acceleration
     */
    double ax, ay, az;
    /**
     * 陀螺仪 gyro
     */
    double gx, gy, gz;
    /**
     * auxiliary acceleration
     */
    double aax, aay, aaz;
    /**
     * The default ONE applies to instances built with new; create overwrites it with its argument,
     * even when that argument is null.
     */
    private GyroType gyroType = GyroType.ONE;

    public enum GyroType {

        AIR,

        ONE

    }

    public ByteString toByteString() {
        // Little-endian like the doubles below, as create reads it.
        byte[] dataTimestamp = java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putLong(timestamp).array();
        byte[] dataGx = Utils.double2Bytes(gx);
        byte[] dataGy = Utils.double2Bytes(gy);
        byte[] dataGz = Utils.double2Bytes(gz);
        byte[] dataAx = Utils.double2Bytes(ax);
        byte[] dataAy = Utils.double2Bytes(ay);
        byte[] dataAz = Utils.double2Bytes(az);
        // 56 is one 8-byte timestamp plus six 8-byte doubles. aax, aay, aaz and gyroType are not
        // written, so they do not survive a round trip through create.
        byte[] result = new byte[56];
        System.arraycopy(dataTimestamp, 0, result, 0, 8);
        System.arraycopy(dataGx, 0, result, 8, 8);
        System.arraycopy(dataGy, 0, result, 16, 8);
        System.arraycopy(dataGz, 0, result, 24, 8);
        System.arraycopy(dataAx, 0, result, 32, 8);
        System.arraycopy(dataAy, 0, result, 40, 8);
        System.arraycopy(dataAz, 0, result, 48, 8);
        return ByteString.of(result);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getAx() {
        return ax;
    }

    public double getAy() {
        return ay;
    }

    public double getAz() {
        return az;
    }

    public double getAaz() {
        return aaz;
    }

    public double getAax() {
        return aax;
    }

    public double getAay() {
        return aay;
    }

    public double getGx() {
        return gx;
    }

    public double getGy() {
        return gy;
    }

    public double getGz() {
        return gz;
    }

    public GyroType getGyroType() {
        return gyroType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAx(double ax) {
        this.ax = ax;
    }

    public void setAy(double ay) {
        this.ay = ay;
    }

    public void setAz(double az) {
        this.az = az;
    }

    public void setAax(double aax) {
        this.aax = aax;
    }

    public void setAay(double aay) {
        this.aay = aay;
    }

    public void setAaz(double aaz) {
        this.aaz = aaz;
    }

    public void setGx(double gx) {
        this.gx = gx;
    }

    public void setGy(double gy) {
        this.gy = gy;
    }

    public void setGz(double gz) {
        this.gz = gz;
    }

    /**
     * Six floats, rotation rate first and then acceleration, matching the byte order after the
     * timestamp; the cast to float drops precision.
     */
    public float[] getGyro() {
        return new float[]{(float) gx, (float) gy, (float) gz, (float) ax, (float) ay, (float) az};
    }

    /**
     * Built from the rotation-rate axes only, so samples that differ only in acceleration or
     * timestamp give the same string.
     */
    public String getStringId() {
        return "[" + gx + "," + gy + "," + gz + "]";
    }

    @Override
    public String toString() {
        return "Gyro{" +
                "timestamp=" + timestamp +
                ", ax=" + ax +
                ", ay=" + ay +
                ", az=" + az +
                ", gx=" + gx +
                ", gy=" + gy +
                ", gz=" + gz +
                ", aax=" + aax +
                ", aay=" + aay +
                ", aaz=" + aaz +
                '}';
    }
}
