/*
 * Holds one gyro sample and converts it to and from a fixed 56-byte little-endian record: a long
 * timestamp at offset 0, then six doubles, gravity x, y, z at offsets 8, 16 and 24 and rotation x,
 * y, z at 32, 40 and 48. parse and toBytes use the same layout, so passing the bytes from toBytes
 * to parse gives back the same values.
 */
package com.melsatra.extradata.protobuf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okio.ByteString;

public class GyroInfo{


    long timestamp ;
    double gravity_x ;
    double gravity_y ;
    double gravity_z ;
    double rotation_x ;
    double rotation_y ;
    double rotation_z ;
    /**
     * Record length in bytes: seven 8-byte fields, 7 × 8 = 56.
     */
    public  static final  int SIZE = 56;

    /**
     * Reads only the first 56 bytes; byteString must be at least that long, and any bytes after
     * them are ignored.
     */
    public static GyroInfo parse(ByteString byteString){
        GyroInfo gyroInfo = new GyroInfo();
        // Slot i covers bytes i*8 through i*8+7, so slot 3 is bytes 24 to 31 and becomes
        // gravity_z.
        for (int i =0;i<7 ;i++){
            // Each 8-byte slice is read little-endian, so bytes 01 00 00 00 00 00 00 00 in slot 0
            // give timestamp 1.
            ByteBuffer byteBuffer
                    = byteString.substring(i*8,(i+1)*8)
                    .asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
            if(i == 0){
                gyroInfo.timestamp = byteBuffer.getLong();
            }
            if(i == 1){
                gyroInfo.gravity_x = byteBuffer.getDouble();
            }
            if( i ==2){
                gyroInfo.gravity_y = byteBuffer.getDouble();
            }if( i ==3){
                gyroInfo.gravity_z = byteBuffer.getDouble();
            }
            if(i ==4){
                gyroInfo.rotation_x = byteBuffer.getDouble();
            }
            if( i ==5){
                gyroInfo.rotation_y = byteBuffer.getDouble();
            }if( i ==6){
                gyroInfo.rotation_z = byteBuffer.getDouble();
            }
        }
        return gyroInfo;
    }

    public double getGravity_x() {
        return gravity_x;
    }

    public double getGravity_y() {
        return gravity_y;
    }

    public double getGravity_z() {
        return gravity_z;
    }

    public double getRotation_x() {
        return rotation_x;
    }

    public double getRotation_y() {
        return rotation_y;
    }

    public double getRotation_z() {
        return rotation_z;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setGravity_x(double gravity_x) {
        this.gravity_x = gravity_x;
    }

    public void setGravity_y(double gravity_y) {
        this.gravity_y = gravity_y;
    }

    public void setGravity_z(double gravity_z) {
        this.gravity_z = gravity_z;
    }

    public void setRotation_x(double rotation_x) {
        this.rotation_x = rotation_x;
    }

    public void setRotation_y(double rotation_y) {
        this.rotation_y = rotation_y;
    }

    public void setRotation_z(double rotation_z) {
        this.rotation_z = rotation_z;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] toBytes(){
        // The puts use absolute offsets and leave the position at 0, and array() returns the whole
        // 56-byte backing array.
        ByteBuffer byteBuffer = ByteBuffer.allocate(SIZE);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putLong(0,timestamp);
        byteBuffer.putDouble(8, gravity_x);
        byteBuffer.putDouble(16, gravity_y);
        byteBuffer.putDouble(24, gravity_z);
        byteBuffer.putDouble(32, rotation_x);
        byteBuffer.putDouble(40, rotation_y);
        byteBuffer.putDouble(48, rotation_z);
        return byteBuffer.array();
    }

    @Override
    public String toString() {
        return "GyroInfo{" +
                "timestamp=" + timestamp +
                ", gravity_x=" + gravity_x +
                ", gravity_y=" + gravity_y +
                ", gravity_z=" + gravity_z +
                ", rotation_x=" + rotation_x +
                ", rotation_y=" + rotation_y +
                ", rotation_z=" + rotation_z +
                '}';
    }
}
