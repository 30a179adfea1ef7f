/*
 * Gps keeps latitude, longitude and altitude and converts them, in that order, to and from 24
 * bytes of little-endian doubles via Utils.
 */
package com.melsatra.extradata;

import java.io.Serializable;

import okio.ByteString;

public class Gps implements Serializable {

    private static final long serialVersionUID = -2041694144943292717L;

    double latitude, longitude, altitude;

    public static Gps create(ByteString data) {
        Gps gps = null;
        if (data != null) {
            gps = new Gps();
            byte[] gpsBytes = data.toByteArray();
            gps.latitude = Utils.toDouble(gpsBytes, 0);
            gps.longitude = Utils.toDouble(gpsBytes, 8);
            gps.altitude = Utils.toDouble(gpsBytes, 16);
        }
        return gps;
    }

    /**
     * Writes the same offsets 0, 8 and 16 that create reads, so create(gps.toByteString()) yields
     * equal values.
     */
    public ByteString toByteString() {
        byte[] dataLatitude = Utils.double2Bytes(latitude);
        byte[] dataLongitude = Utils.double2Bytes(longitude);
        byte[] dataAltitude = Utils.double2Bytes(altitude);
        byte[] result = new byte[24];
        System.arraycopy(dataLatitude, 0, result, 0, 8);
        System.arraycopy(dataLongitude, 0, result, 8, 8);
        System.arraycopy(dataAltitude, 0, result, 16, 8);
        return ByteString.of(result);
    }

    /**
     * 纬度
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * 经度
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * 海拔
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * Setters change only the field; a ByteString returned by an earlier toByteString call is
     * immutable and keeps the old values.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

}
