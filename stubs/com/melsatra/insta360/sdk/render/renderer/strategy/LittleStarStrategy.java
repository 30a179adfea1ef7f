// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Little star: a very wide view from near the sphere's edge, looking down.
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class LittleStarStrategy extends BaseRenderEffectStrategy {

    public LittleStarStrategy() {
        super();
    }

    /**
     * Values below 0 keep the defaults: (fov, distance, minFov, maxFov, degreeX).
     */
    public LittleStarStrategy(double fov, double distance, double minFov, double maxFov, double degreeX) {
        super();
        if (minFov >= 0) {
            mNormalMinFov = minFov;
        }
        if (maxFov >= 0) {
            mNormalMaxFov = maxFov;
        }
        overrideNormal(fov, distance);
        mDegreeX = (float) degreeX;
    }

    public void setDegreeX(float degreeX) {
        mDegreeX = degreeX;
    }

    @Override
    protected void initParams() {
        super.initParams();
        mNormalFov = 120;
        mNormalMinFov = 80;
        mNormalMaxFov = 150;
        mNormalDistance = 800;
        mNormalMinDistance = 600;
        mNormalMaxDistance = 900;
        mDegreeX = 90f;
    }
}
