/*
 * Follows the physical rotation of the device. An OrientationEventListener, enabled in the
 * constructor, reports angles that are snapped to the nearest quarter turn. Each new quarter
 * becomes a requested screen orientation on the activity and a viewport rotation on the VREngine.
 * lockLand forces sensor landscape and makes the portrait quarters leave the orientation
 * untouched, and destroy disables the listener and drops the activity.
 */
package com.melsatra.insta360moment.ui.player.crystalview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.weltatra.admin.lib.VREngine;

public class CrystalHeadTrackController {
    private OrientationEventListener mOrientationEventListener;
    private Activity mActivity;

    private boolean mLockLand = false;
    /**
     * Last snapped angle in degrees: 0, 90, 180 or 270.
     */
    private int mCurrentOrientation = 0;

    public CrystalHeadTrackController(Activity context) {
        mActivity = context;
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationChanged(orientation);
            }
        };
        mOrientationEventListener.enable();
    }

    public void destroy() {
        mActivity = null;
        mOrientationEventListener.disable();
        mOrientationEventListener = null;
    }

    /**
     * Locks the screen to landscape, or releases it to follow the sensor.
     *
     * @param lock true:lock,false:unlock
     */
    public void lockLand(boolean lock) {
        mLockLand = lock;
        if (lock) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    private void orientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        // Distance to the current quarter, measured the short way round: from 0 to 350 is 10, not
        // 350.
        int dif = Math.abs(orientation - mCurrentOrientation);
        if (dif > 180) {
            dif = 360 - dif;
        }
        // Nothing changes until the reading is more than 60 degrees from the current quarter.
        // Adding 45 and flooring to a multiple of 90 rounds to the nearest quarter: 100 gives 90,
        // and 330 gives 360, which wraps to 0.
        if (dif > 60) {
            orientation = orientation + 45;
            orientation /= 90;
            orientation *= 90;
            orientation = orientation % 360;
            if (orientation != mCurrentOrientation) {
                mCurrentOrientation = orientation;
                switch (mCurrentOrientation) {
                    case 0:
                        // With landscape locked, the portrait quarters still update
                        // mCurrentOrientation but change nothing else.
                        if (!mLockLand) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            VREngine.CfgSetGlassViewPortRotate(0);
                        }
                        break;
                    case 90:
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        // The viewport rotation for this quarter depends on the engine's sensor
                        // mode.
                        if (VREngine.CfgGetSensorMode()) {
                            VREngine.CfgSetGlassViewPortRotate(0);
                        } else {
                            VREngine.CfgSetGlassViewPortRotate(3);
                        }
                        break;

                    case 180:
                        if (!mLockLand) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            if (VREngine.CfgGetSensorMode()) {
                                VREngine.CfgSetGlassViewPortRotate(0);
                            } else {
                                VREngine.CfgSetGlassViewPortRotate(3);
                            }
                        }
                        break;
                    case 270:
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        VREngine.CfgSetGlassViewPortRotate(0);
                        break;
                }
            }
        }
    }

}
