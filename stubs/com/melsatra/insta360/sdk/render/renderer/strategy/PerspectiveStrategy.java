// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Perspective: a normal lens from the centre of the sphere.
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class PerspectiveStrategy extends BaseRenderEffectStrategy {

    public PerspectiveStrategy() {
        super();
    }

    @Override
    protected void initParams() {
        super.initParams();
        mNormalFov = 75;
        mNormalMinFov = 40;
        mNormalMaxFov = 100;
        mNormalDistance = 0;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 0;
    }
}
