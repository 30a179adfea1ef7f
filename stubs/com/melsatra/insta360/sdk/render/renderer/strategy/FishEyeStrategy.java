// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Fisheye: a wide view from behind the centre.
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class FishEyeStrategy extends BaseRenderEffectStrategy {

    public FishEyeStrategy() {
        super();
    }

    public FishEyeStrategy(double fov, double distance) {
        super();
        overrideNormal(fov, distance);
    }

    @Override
    protected void initParams() {
        super.initParams();
        mNormalFov = 100;
        mNormalMinFov = 60;
        mNormalMaxFov = 130;
        mNormalDistance = 400;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 700;
    }
}
