// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). While enabled, the holders follow the phone's rotation sensor (the
// game rotation vector, adjusted for the screen orientation).
package com.melsatra.insta360.sdk.render.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class HeadTrackerController implements SensorEventListener {

    private final SensorManager mSensorManager;
    private final List<Object3D> mHolders = new ArrayList<>();
    private boolean mEnabled;
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private final float[] mQuaternion = new float[4];

    public HeadTrackerController(Activity activity) {
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setHolders(Object3D... holders) {
        mHolders.clear();
        if (holders != null) {
            for (Object3D holder : holders) {
                if (holder != null) {
                    mHolders.add(holder);
                }
            }
        }
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        if (mSensorManager == null) {
            return;
        }
        if (enabled) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            if (sensor == null) {
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            }
            if (sensor != null) {
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        } else {
            mSensorManager.unregisterListener(this);
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!mEnabled) {
            return;
        }
        SensorManager.getQuaternionFromVector(mQuaternion, event.values);
        Quaternion device = new Quaternion(mQuaternion[0], mQuaternion[1], mQuaternion[2], mQuaternion[3]);
        // A landscape screen is the device turned by 90 degrees around its z axis.
        double screenTurn = 0;
        if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            screenTurn = -90;
        } else if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            screenTurn = 90;
        }
        device.multiply(new Quaternion().fromAngleAxis(Vector3.Axis.Z, screenTurn));
        Quaternion view = device.inverse();
        for (Object3D holder : mHolders) {
            holder.setOrientation(view);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
