// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A plane of a given size (4 x 2 by default, the 2:1 of a panorama).
package com.melsatra.insta360.sdk.render.renderer.model;

public class PlanarModel extends PlanarRenderModel {

    private final float mWidth;
    private final float mHeight;
    private boolean mAdaptiveSizeToSurface;

    public PlanarModel(String id) {
        this(id, 4f, 2f);
    }

    public PlanarModel(String id, float width, float height) {
        super(id);
        mWidth = width;
        mHeight = height;
    }

    public float getPlaneWidth() {
        return mWidth;
    }

    public float getPlaneHeight() {
        return mHeight;
    }

    /**
     * With adaptive size the plane is scaled to fill the surface it is drawn on.
     */
    public void setAdaptiveSizeToSurface(boolean adaptive) {
        mAdaptiveSizeToSurface = adaptive;
    }

    public boolean isAdaptiveSizeToSurface() {
        return mAdaptiveSizeToSurface;
    }
}
