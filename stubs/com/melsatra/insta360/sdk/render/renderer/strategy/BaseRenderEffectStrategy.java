// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Subclasses set the six normal values (and the x tilt) in initParams.
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public abstract class BaseRenderEffectStrategy implements IRenderEffectStrategy {

    protected double mNormalFov;
    protected double mNormalMinFov;
    protected double mNormalMaxFov;
    protected double mNormalDistance;
    protected double mNormalMinDistance;
    protected double mNormalMaxDistance;
    /**
     * Tilt of the default view around the x axis, in degrees (90 looks straight down).
     */
    protected float mDegreeX;

    protected BaseRenderEffectStrategy() {
        initParams();
    }

    protected void initParams() {
        mNormalFov = 90;
        mNormalMinFov = 60;
        mNormalMaxFov = 120;
        mNormalDistance = 0;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 0;
        mDegreeX = 0f;
    }

    /**
     * Replaces the normal view, keeping it inside the limits: a value below 0 keeps the default.
     */
    protected void overrideNormal(double fov, double distance) {
        if (fov >= 0) {
            mNormalFov = fov;
            mNormalMinFov = Math.min(mNormalMinFov, fov);
            mNormalMaxFov = Math.max(mNormalMaxFov, fov);
        }
        if (distance >= 0) {
            mNormalDistance = distance;
            mNormalMinDistance = Math.min(mNormalMinDistance, distance);
            mNormalMaxDistance = Math.max(mNormalMaxDistance, distance);
        }
    }

    @Override
    public double getMaxFov(int orientation) {
        return mNormalMaxFov;
    }

    @Override
    public double getMaxCameraDistance(int orientation) {
        return mNormalMaxDistance;
    }

    @Override
    public double getMinFov(int orientation) {
        return mNormalMinFov;
    }

    @Override
    public double getMinCameraDistance(int orientation) {
        return mNormalMinDistance;
    }

    @Override
    public double getDefaultFov(int orientation) {
        return mNormalFov;
    }

    @Override
    public double getDefaultCameraDistance(int orientation) {
        return mNormalDistance;
    }

    /**
     * Tilts the given orientation by mDegreeX around the x axis (a new quaternion is returned).
     */
    @Override
    public Quaternion changeDefaultOrientation(Quaternion orientation) {
        Quaternion result = orientation == null ? new Quaternion() : orientation.clone();
        if (mDegreeX != 0f) {
            result.multiply(new Quaternion().fromAngleAxis(Vector3.Axis.X, mDegreeX));
        }
        return result;
    }
}
