package com.melsatra.insta360moment.ui.view.player;

import android.content.Context;
import android.view.MotionEvent;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Player for levelling a work by hand. The level is yaw and pitch (dragging) and roll (the angle
 * wheel or a two-finger twist), in degrees, applied to the gesture layer; it starts from the
 * work's saved Euler, so the manual layer itself stays at the identity here.
 */
public class ManualFixPlayerView extends BasePlayerView {

    private IManualFixPlayerViewListener mManualFixPlayerViewListener;
    private double mYaw;
    private double mPitch;
    private double mRoll;
    /**
     * The saved roll the wheel angle is added to.
     */
    private double mBaseRoll;
    private boolean mEulerLoaded;
    private double mLastTwistAngle = Double.NaN;

    public ManualFixPlayerView(Context context) {
        super(context);
    }

    public void setManualFixPlayerViewListener(IManualFixPlayerViewListener listener) {
        mManualFixPlayerViewListener = listener;
    }

    @Override
    public Matrix4 getGyroManualMatrixDefault() {
        return new Matrix4();
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setZoomEnabled(false);
        // no turning on after a fling: the level is exactly where the finger left it
        gestureController.setTraceMode(false);
        gestureController.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                if (mGestureController == null) {
                    return;
                }
                mYaw = mGestureController.getYaw();
                mPitch = mGestureController.getPitch();
                applyLevel();
                if (mManualFixPlayerViewListener != null) {
                    mManualFixPlayerViewListener.onDegreeChanged();
                }
            }
        });
        return gestureController;
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
        if (!mEulerLoaded) {
            mEulerLoaded = true;
            Euler euler = mAirWork != null ? mAirWork.getEuler() : null;
            if (euler != null) {
                double[] values = euler.getValues();
                mYaw = values[0];
                mPitch = values[1];
                mRoll = values[2];
                mBaseRoll = mRoll;
            }
        }
        if (mGestureController != null) {
            mGestureController.setYawPitch(mYaw, mPitch);
        }
        applyLevel();
    }

    private void applyLevel() {
        if (mRenderer == null || mRenderer.getRenderModel() == null) {
            return;
        }
        mRenderer.getRenderModel().getLayerAt(RenderModel.LAYER_GESTURE).setOrientation(levelQuaternion());
        mRenderer.requestRender();
    }

    private Quaternion levelQuaternion() {
        return QuaternionUtils.angleQuaternion(Math.toRadians(mPitch), Math.toRadians(mYaw), Math.toRadians(mRoll));
    }

    /**
     * Sets the roll to the saved roll plus the wheel's angle.
     */
    public void rotate(int degree) {
        mRoll = mBaseRoll + degree;
        applyLevel();
    }

    /**
     * Back to no level at all.
     */
    public void resetEuler() {
        mYaw = 0;
        mPitch = 0;
        mRoll = 0;
        mBaseRoll = 0;
        if (mGestureController != null) {
            mGestureController.setYawPitch(0, 0);
        }
        applyLevel();
    }

    /**
     * {yaw, pitch, roll} in degrees, the order Euler.setValues takes.
     */
    public double[] getTraceMatrixValues() {
        return new double[]{mYaw, mPitch, mRoll};
    }

    /**
     * The level as a quaternion {w, x, y, z}, the order Euler.setSrcValues takes.
     */
    public double[] getOrientationValues() {
        Quaternion level = levelQuaternion();
        return new double[]{level.w, level.x, level.y, level.z};
    }

    /**
     * A two-finger twist turns the roll by the change of the angle between the fingers.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double angle = Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Double.isNaN(mLastTwistAngle)) {
                double delta = angle - mLastTwistAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                mRoll += delta;
                applyLevel();
                if (mManualFixPlayerViewListener != null) {
                    mManualFixPlayerViewListener.onZDegreeChanged(delta);
                }
            }
            mLastTwistAngle = angle;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mLastTwistAngle = Double.NaN;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface IManualFixPlayerViewListener {
        void onDegreeChanged();

        void onZDegreeChanged(double changedDegree);
    }
}
