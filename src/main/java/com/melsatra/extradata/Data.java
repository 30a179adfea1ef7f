/*
 * Plain serializable holders for a file's metadata. Data carries a version, a file type, an Info
 * with capture details plus Gps, Gyro and Orientation values, and an ExtraData with display
 * settings. The fixed serialVersionUID values keep serialized streams readable as long as the
 * fields stay compatible.
 */
package com.melsatra.extradata;

import java.io.Serializable;

class Data implements Serializable {

    private static final long serialVersionUID = 1576909637213626037L;

    int version;
    String fileType;
    Info info;
    ExtraData extraData;

    public static class Info implements Serializable {

        private static final long serialVersionUID = 2727859231433085917L;

        String cameraType;
        String serialNumber;
        long creationTime;
        String ip;
        String offset;
        Gps gps;
        Gyro gyro;
        Orientation orientation;
        String firmwareVersion;
        long exportTime;

    }

    public static class ExtraData implements Serializable {

        private static final long serialVersionUID = -7522929435665674756L;

        boolean gyroEnabled = true;
        boolean eulerEnabled = true;
        Euler euler;
        String filter;
        String befilter;
        boolean rmPurple;

    }

}
