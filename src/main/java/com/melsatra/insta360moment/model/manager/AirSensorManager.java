package com.melsatra.insta360moment.model.manager;

/**
 * Holds the phone's motion-sensor reading type that a work stores with a capture (see
 * Work.setGyro).
 */
public class AirSensorManager {

    /**
     * One reading of the phone's motion sensors.
     */
    public static class AirGyro {
        private final double mAx;
        private final double mAy;
        private final double mAz;
        private final double mGx;
        private final double mGy;
        private final double mGz;

        public AirGyro(double ax, double ay, double az, double gx, double gy, double gz) {
            mAx = ax;
            mAy = ay;
            mAz = az;
            mGx = gx;
            mGy = gy;
            mGz = gz;
        }

        public double getAx() {
            return mAx;
        }

        public double getAy() {
            return mAy;
        }

        public double getAz() {
            return mAz;
        }

        public double getGx() {
            return mGx;
        }

        public double getGy() {
            return mGy;
        }

        public double getGz() {
            return mGz;
        }
    }
}
