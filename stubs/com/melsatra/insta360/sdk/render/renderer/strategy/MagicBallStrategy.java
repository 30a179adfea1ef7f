// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Magic ball: the sphere seen from outside.
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class MagicBallStrategy extends BaseRenderEffectStrategy {

    public MagicBallStrategy() {
        super();
    }

    /**
     * A value below 0 keeps the default.
     */
    public MagicBallStrategy(double fov, double distance) {
        super();
        overrideNormal(fov, distance);
    }

    @Override
    protected void initParams() {
        super.initParams();
        mNormalFov = 60;
        mNormalMinFov = 40;
        mNormalMaxFov = 90;
        mNormalDistance = 1800;
        mNormalMinDistance = 1200;
        mNormalMaxDistance = 2500;
    }
}
