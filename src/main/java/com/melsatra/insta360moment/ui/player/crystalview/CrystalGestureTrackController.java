/*
 * Turns touch gestures into view rotation on the VREngine. Touches pass through onTouchEvent into
 * a GestureDetector, whose callbacks move the engine's rotate and pitch angles during a drag. On a
 * fling they start a FlingAnimator that keeps turning the view with an ease-out. Both paths keep
 * the pitch within plus or minus MAX_Y. Each callback is then forwarded to an optional outer
 * OnGestureListener, whose result is returned, and a new press, disabling or destroy stops a
 * running fling.
 */
package com.melsatra.insta360moment.ui.player.crystalview;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.weltatra.admin.lib.VREngine;

public class CrystalGestureTrackController {


    private static final String TAG = "CrystalGestureTrackController";

    public enum TOUCH_MODE {
        NONE,
        DRAG,
        CLICK
    }

    /**
     * Last touch position, so each scroll applies only the movement since the previous event.
     */
    private float[] mPos = {0.0f, 0.0f};
    private TOUCH_MODE mode = TOUCH_MODE.NONE;//触控模式
    private GestureDetector.OnGestureListener mGestureListener;
    private FlingAnimator flingAnimator;

    private final float MAX_Y = 1.413716f;
    /**
     * Radians of view rotation per pixel of finger movement, used by both dragging and flinging.
     */
    private float factor = (float) (Math.toRadians(0.140625) * 50 / 100);

    /**
     * When false, the callbacks leave mode and the engine untouched but still forward to the outer
     * listener.
     */
    private boolean mEnable = true;//工控是否使能

    /**
     * 触控时的监听器
     */
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            if (mEnable) {
                Insta360Log.i(TAG, "onDown");
                mode = TOUCH_MODE.DRAG;
                mPos[0] = e.getX();
                mPos[1] = e.getY();
                if (flingAnimator != null) {
                    flingAnimator.stop();
                    flingAnimator = null;
                }
            }
            // Returning true when there is no outer listener keeps the detector reporting the
            // scroll and fling that follow this press.
            return mGestureListener != null ? mGestureListener.onDown(e) : true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mEnable) {
                Insta360Log.i(TAG, "onSingleTapUp");
                mode = TOUCH_MODE.CLICK;
            }
            return mGestureListener != null ? mGestureListener.onSingleTapUp(e) : true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mEnable) {
                Insta360Log.i(TAG, "onScroll");
                if (mode == TOUCH_MODE.DRAG) {
                    // Adds the finger movement since the last event, times factor, to the engine's
                    // current angles. The vertical term is negated, so moving down lowers the
                    // pitch, and the pitch is then clamped to plus or minus MAX_Y.
                    float ex = (e2.getX() - mPos[0]) * factor + VREngine.GetRotateAngle();
                    float ey = -(e2.getY() - mPos[1]) * factor + VREngine.GetPitchAngle();
                    if (ey > MAX_Y) {
                        ey = MAX_Y;
                    } else if (ey < -MAX_Y) {
                        ey = -MAX_Y;
                    }
                    VREngine.SetRotateAngle(ex);
                    VREngine.SetPitchAngle(ey);
                    Log.i("ldh", "ex:" +  VREngine.GetRotateAngle() +
                            ";ey:" + VREngine.GetPitchAngle());

                    mPos[0] = e2.getX();
                    mPos[1] = e2.getY();
                }
            }
            return mGestureListener != null ? mGestureListener.onScroll(e1, e2, distanceX, distanceY) : true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mEnable) {
                Insta360Log.i(TAG, "onFling");
                if (mode == TOUCH_MODE.DRAG) {
                    if (flingAnimator != null) {
                        flingAnimator.stop();
                        flingAnimator = null;
                    }
                    Insta360Log.i(TAG, "velocityX:" + velocityX + " velocityY:" + velocityY);
                    // Velocities arrive in pixels per second; dividing by 1000 gives pixels per
                    // millisecond.
                    flingAnimator = new FlingAnimator(velocityX / 1000f, velocityY / 1000f);
                    flingAnimator.start();
                }
                // A fling ends the drag, so scroll events are ignored until the next press.
                mode = TOUCH_MODE.NONE;
            }
            return mGestureListener != null ? mGestureListener.onFling(e1, e2, velocityX, velocityY) : false;
        }
    };
    private GestureDetector mGestureDetector;

    /**
     * 使能
     */
    public void setEnable(boolean enable) {
        // Stops a running fling first, because it would otherwise keep turning the view after
        // disabling.
        if (!enable) {
            reset();
        }
        this.mEnable = enable;
    }

    public CrystalGestureTrackController(Context context) {
        mGestureDetector = new GestureDetector(context, simpleOnGestureListener);
    }

    /**
     * Afterwards the detector is gone, so touch events must no longer be passed to onTouchEvent.
     */
    public void destroy() {
        mGestureListener = null;
        reset();
        mGestureDetector = null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        this.mGestureListener = listener;
    }

    private void reset() {
        if (flingAnimator != null) {
            flingAnimator.stop();
            flingAnimator = null;


        }
    }



    /**
     * Returns xDelta times factor plus the first base, and the negated yDelta times factor plus
     * the second base.
     */
    private float[] calculateFinalEuler(float xDelta, float yDelta, float lastPitchRadian, float lastYawRadian, float factor) {
        float zDelta = xDelta * factor;
        float yDelta2 = -yDelta * factor;
        float[] finalXY = new float[2];
        finalXY[0] = zDelta + lastPitchRadian;
        finalXY[1] = yDelta2 + lastYawRadian;
        return finalXY;
    }




    /**
     * Animates a fling along its dominant axis only, starting from the engine angles captured at
     * construction. Each frame sets the angles to that start plus a distance that grows with the
     * eased fraction.
     */
    class FlingAnimator implements ValueAnimator.AnimatorUpdateListener {

        private ValueAnimator mAnimator;
        private float mSpeedX;
        private float mSpeedY;
        private boolean mEnabled = true;
        private float tempOriginalX;
        private float tempOriginalY;


        FlingAnimator(float speedX, float speedY) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mSpeedX = speedX;
            mSpeedY = speedY;


            final int SPEED_DURATION_FACTOR = 300;
            // The duration grows with speed. At 2 px/ms horizontally it is (2*300 + 325) * 0.5 =
            // 462 ms; at 2 px/ms vertically it is (2*300 + 100) * 0.5 = 350 ms. The weaker axis is
            // zeroed.
            if (Math.abs(mSpeedX) > Math.abs(mSpeedY)) {
                final int MIN_DURATION_X = 325;
                long duration = (long) ((Math.abs(((int) (mSpeedX * SPEED_DURATION_FACTOR))) + MIN_DURATION_X) * 0.5f);
                mAnimator.setDuration(duration > 0 ? duration : 0);
                mSpeedY = 0f;

            } else {
                final int MIN_DURATION_Y = 100;
                long duration = (long) ((Math.abs(((int) (mSpeedY * SPEED_DURATION_FACTOR))) + MIN_DURATION_Y) * 0.5f);
                mAnimator.setDuration(duration > 0 ? duration : 0);
                mSpeedX = 0f;

            }


            mAnimator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Cubic ease-out: 0 maps to 0, 0.5 to 0.875 and 1 to 1, so most of the travel
                    // happens early.
                    float f = input - 1.0f;
                    return f * f * f + 1.0f;
                }
            });
            tempOriginalX = VREngine.GetRotateAngle();
            tempOriginalY = VREngine.GetPitchAngle();
            mAnimator.addUpdateListener(this);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (mEnabled) {
                float value = (float) animation.getAnimatedValue();
                if (value != 0f) {
                    int SPEED_DISTANT_FACTOR = 340;

                    // Total travel at the end of the animation: a horizontal speed of 2 px/ms
                    // gives 680 pixels times factor, and vertical travel is halved to 340 pixels
                    // at the same speed.
                    float[] finalEuler = calculateFinalEuler(mSpeedX * SPEED_DISTANT_FACTOR * value,
                            mSpeedY * SPEED_DISTANT_FACTOR * value * 0.5f, tempOriginalX, tempOriginalY, factor);
                    if (finalEuler != null) {
                        VREngine.SetRotateAngle(finalEuler[0]);
                        VREngine.SetPitchAngle(Math.max(-MAX_Y, Math.min(MAX_Y, finalEuler[1])));
                    }
                }
            }
        }


        public void start() {
            mAnimator.start();

        }

        public void stop() {
            // Clearing mEnabled first makes later frames no-ops, even when cancel is skipped
            // because stop is called off the main thread.
            mEnabled = false;
            if (mAnimator != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    try {
                        mAnimator.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mAnimator = null;
        }

    }
}
