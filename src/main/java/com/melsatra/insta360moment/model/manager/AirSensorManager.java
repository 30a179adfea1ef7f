package com.melsatra.insta360moment.model.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melsatra.insta360moment.util.Logger;

/**
 * Listens to the phone's accelerometer and gyroscope while started, so the reading at the moment
 * of a capture can be stored with a work (see Work.setGyro).
 */
public class AirSensorManager implements SensorEventListener {

    private static final Logger sLogger = Logger.getLogger(AirSensorManager.class);

    private static AirSensorManager sInstance;

    private SensorManager mSensorManager;
    private boolean mStarted;
    private final float[] mAcceleration = new float[3];
    private final float[] mRotationRate = new float[3];

    public static synchronized AirSensorManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirSensorManager();
        }
        return sInstance;
    }

    private AirSensorManager() {
    }

    /**
     * Starts listening; returns false when the phone has no accelerometer.
     */
    public synchronized boolean start(Context context) {
        if (mStarted) {
            return true;
        }
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            return false;
        }
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            sLogger.e("no accelerometer");
            return false;
        }
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        Sensor gyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            mSensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
        mStarted = true;
        return true;
    }

    public synchronized void stop() {
        if (mStarted && mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mStarted = false;
    }

    /**
     * The latest reading: acceleration in m/s^2 and rotation rate in rad/s.
     */
    public synchronized AirGyro getAirGyro() {
        return new AirGyro(mAcceleration[0], mAcceleration[1], mAcceleration[2],
                mRotationRate[0], mRotationRate[1], mRotationRate[2]);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, mAcceleration, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            System.arraycopy(event.values, 0, mRotationRate, 0, 3);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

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
