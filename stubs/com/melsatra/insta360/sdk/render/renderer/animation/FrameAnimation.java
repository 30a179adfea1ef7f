// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). A camera move over time, made of view states (field of view, camera
// distance and the two view angles in degrees).
package com.melsatra.insta360.sdk.render.renderer.animation;

import android.view.animation.Interpolator;

import java.io.Serializable;

public abstract class FrameAnimation {

    /**
     * The state at a fraction (0..1) of the animation.
     */
    public abstract AnimationState getStateAt(float fraction);

    public static class AnimationState implements Serializable, Cloneable {

        private static final long serialVersionUID = 1L;

        private double mFov;
        private double mZDistance;
        private double mXAxisAngle;
        private double mYAxisAngle;
        private long mTime;

        public AnimationState(double fov, double zDistance, double xAxisAngle, double yAxisAngle) {
            mFov = fov;
            mZDistance = zDistance;
            mXAxisAngle = xAxisAngle;
            mYAxisAngle = yAxisAngle;
        }

        public double getFov() {
            return mFov;
        }

        public double getZDistance() {
            return mZDistance;
        }

        public double getXAxisAngle() {
            return mXAxisAngle;
        }

        public double getYAxisAngle() {
            return mYAxisAngle;
        }

        public long getTime() {
            return mTime;
        }

        public void setTime(long time) {
            mTime = time;
        }

        @Override
        public AnimationState clone() {
            try {
                return (AnimationState) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Moves from one state to the next, eased by the interpolator (linear when none is set).
     */
    public static class FramePropertySwitchAnimation extends FrameAnimation {

        private final AnimationState mFrom;
        private final AnimationState mTo;
        private Interpolator mInterpolator;

        public FramePropertySwitchAnimation(AnimationState from, AnimationState to) {
            mFrom = from;
            mTo = to;
        }

        public void setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
        }

        @Override
        public AnimationState getStateAt(float fraction) {
            float f = Math.max(0f, Math.min(1f, fraction));
            if (mInterpolator != null) {
                f = mInterpolator.getInterpolation(f);
            }
            AnimationState state = new AnimationState(
                    mFrom.getFov() + (mTo.getFov() - mFrom.getFov()) * f,
                    mFrom.getZDistance() + (mTo.getZDistance() - mFrom.getZDistance()) * f,
                    mFrom.getXAxisAngle() + (mTo.getXAxisAngle() - mFrom.getXAxisAngle()) * f,
                    mFrom.getYAxisAngle() + (mTo.getYAxisAngle() - mFrom.getYAxisAngle()) * f);
            state.setTime(mFrom.getTime() + (long) ((mTo.getTime() - mFrom.getTime()) * f));
            return state;
        }
    }
}
