// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Drags turn the holders (yaw around y, pitch around x, in degrees),
// pinches change the camera's field of view, taps go to the gesture listener.
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class GestureController {

    /**
     * Degrees of turn per pixel dragged.
     */
    private static final double DEGREES_PER_PIXEL = 0.2;

    private final List<Object3D> mHolders = new ArrayList<>();
    private final List<ITouchArea> mTouchAreas = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private Camera mCamera;
    private boolean mEnabled = true;
    private boolean mVerticalEnabled = true;
    private boolean mHorizontalEnabled = true;
    private boolean mTraceMode = true;
    private boolean mZoomEnabled = true;
    private double mYaw;
    private double mPitch;
    private OnGestureChangeListener mOnGestureChangeListener;
    private GestureDetector.OnGestureListener mOnGestureListener;

    public GestureController(Context context, Object3D holder) {
        if (holder != null) {
            mHolders.add(holder);
        }
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (mOnGestureListener != null) {
                    mOnGestureListener.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mOnGestureListener != null && mOnGestureListener.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mOnGestureListener != null) {
                    mOnGestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mOnGestureListener != null && mOnGestureListener.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
                if (!mEnabled || e2.getPointerCount() > 1) {
                    return false;
                }
                turn(mHorizontalEnabled ? distanceX * DEGREES_PER_PIXEL : 0,
                        mVerticalEnabled ? distanceY * DEGREES_PER_PIXEL : 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnGestureListener != null && mOnGestureListener.onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
                // In trace mode the view keeps turning a little after a fling (0.1 s of the speed).
                if (mEnabled && mTraceMode) {
                    turn(mHorizontalEnabled ? -velocityX * 0.1 * DEGREES_PER_PIXEL : 0,
                            mVerticalEnabled ? -velocityY * 0.1 * DEGREES_PER_PIXEL : 0);
                    return true;
                }
                return false;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mEnabled || !mZoomEnabled || mCamera == null || detector.getScaleFactor() <= 0) {
                    return false;
                }
                double fov = mCamera.getFieldOfView() / detector.getScaleFactor();
                mCamera.setFieldOfView(Math.max(20, Math.min(170, fov)));
                notifyChange();
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleGestureDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled;
    }

    private void turn(double deltaYaw, double deltaPitch) {
        mYaw = (mYaw + deltaYaw) % 360;
        mPitch = Math.max(-90, Math.min(90, mPitch + deltaPitch));
        applyToHolders();
        notifyChange();
    }

    private void applyToHolders() {
        Quaternion orientation = getTraceQuaternion();
        for (Object3D holder : mHolders) {
            holder.setOrientation(orientation);
        }
    }

    private void notifyChange() {
        if (mOnGestureChangeListener != null) {
            mOnGestureChangeListener.onChange();
        }
    }

    private Quaternion getTraceQuaternion() {
        return quaternionFromAngles(mYaw, mPitch, 0);
    }

    /**
     * Yaw around y, then pitch around x, then roll around z; angles in degrees.
     */
    public static Quaternion quaternionFromAngles(double yaw, double pitch, double roll) {
        Quaternion q = new Quaternion().fromAngleAxis(Vector3.Axis.Y, yaw);
        q.multiply(new Quaternion().fromAngleAxis(Vector3.Axis.X, pitch));
        q.multiply(new Quaternion().fromAngleAxis(Vector3.Axis.Z, roll));
        return q;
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
        applyToHolders();
    }

    public Object3D getHolder(int index) {
        return index < mHolders.size() ? mHolders.get(index) : null;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setVerticalEnabled(boolean enabled) {
        mVerticalEnabled = enabled;
    }

    public void setHorizontalEnabled(boolean enabled) {
        mHorizontalEnabled = enabled;
    }

    public void setTraceMode(boolean traceMode) {
        mTraceMode = traceMode;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
    }

    public void setOnGestureChangeListener(OnGestureChangeListener listener) {
        mOnGestureChangeListener = listener;
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        mOnGestureListener = listener;
    }

    public double getYaw() {
        return mYaw;
    }

    public double getPitch() {
        return mPitch;
    }

    /**
     * Turns the holders to the given angles (degrees), as a drag would.
     */
    public void setYawPitch(double yaw, double pitch) {
        mYaw = yaw % 360;
        mPitch = Math.max(-90, Math.min(90, pitch));
        applyToHolders();
    }

    /**
     * The rotation the gestures have made so far.
     */
    public Matrix4 getTraceMatrix() {
        return getTraceQuaternion().toRotationMatrix();
    }

    public void registerTouchArea(ITouchArea touchArea) {
        if (!mTouchAreas.contains(touchArea)) {
            mTouchAreas.add(touchArea);
        }
    }

    public void unregisterTouchArea(ITouchArea touchArea) {
        mTouchAreas.remove(touchArea);
    }

    /**
     * Puts the touch areas in drawing order, the top one first, so it is picked first.
     */
    public void sortTouchAreas() {
        ITouchArea[] areas = mTouchAreas.toArray(new ITouchArea[0]);
        Arrays.sort(areas, (a, b) -> Integer.compare(zIndexOf(b), zIndexOf(a)));
        mTouchAreas.clear();
        mTouchAreas.addAll(Arrays.asList(areas));
    }

    private static int zIndexOf(ITouchArea area) {
        return area instanceof com.melsatra.insta360.sdk.render.renderer.model.RenderNode.ZOrdered
                ? ((com.melsatra.insta360.sdk.render.renderer.model.RenderNode.ZOrdered) area).getZIndex() : 0;
    }

    /**
     * The level rotation saved in a work: yaw, pitch and roll in degrees. No Euler gives the
     * identity.
     */
    public static Matrix4 getMatrixFromEuler(Euler euler) {
        if (euler == null) {
            return new Matrix4();
        }
        double[] values = euler.getValues();
        return quaternionFromAngles(values[0], values[1], values[2]).toRotationMatrix();
    }

    public interface OnGestureChangeListener {
        void onChange();
    }
}
