// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Slow motion (bullet time): a steady view from the centre.
package com.melsatra.insta360.sdk.render.renderer.strategy;

public class SlomoStrategy extends BaseRenderEffectStrategy {

    public SlomoStrategy() {
        super();
    }

    @Override
    protected void initParams() {
        super.initParams();
        mNormalFov = 90;
        mNormalMinFov = 60;
        mNormalMaxFov = 110;
        mNormalDistance = 0;
        mNormalMinDistance = 0;
        mNormalMaxDistance = 300;
    }
}
