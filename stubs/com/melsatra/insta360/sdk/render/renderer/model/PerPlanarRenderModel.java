// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A perspective-corrected flat crop: a part (angleFraction of the full
// circle) of a cylinder of the given radius, shifted vertically by offsetY.
package com.melsatra.insta360.sdk.render.renderer.model;

public class PerPlanarRenderModel extends RenderModel {

    private final float mAngleFraction;
    private final float mRadius;
    private final float mOffsetY;

    public PerPlanarRenderModel(String id, float angleFraction, float radius, float offsetY) {
        super(id);
        mAngleFraction = angleFraction;
        mRadius = radius;
        mOffsetY = offsetY;
    }

    @Override
    protected String getMeshName() {
        return "plane";
    }

    public float getAngleFraction() {
        return mAngleFraction;
    }

    public float getRadius() {
        return mRadius;
    }

    public float getOffsetY() {
        return mOffsetY;
    }
}
