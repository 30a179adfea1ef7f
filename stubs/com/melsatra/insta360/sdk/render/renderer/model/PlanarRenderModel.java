// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A flat model: the panorama unrolled on a plane, with matrices applied to the texture
// lookup before (pre) and after (post) the view rotation.
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.math.Matrix4;

public abstract class PlanarRenderModel extends RenderModel {

    private boolean mDrawElement = true;
    private boolean mCameraAutoAdaptive;
    private Matrix4 mPreMatrix = new Matrix4();
    private Matrix4 mPostMatrix = new Matrix4();

    public PlanarRenderModel(String id) {
        super(id);
    }

    @Override
    protected String getMeshName() {
        return "plane";
    }

    public void setDrawElement(boolean drawElement) {
        mDrawElement = drawElement;
    }

    public boolean isDrawElement() {
        return mDrawElement;
    }

    public void setPreMatrix(Matrix4 matrix) {
        mPreMatrix = matrix == null ? new Matrix4() : matrix.clone();
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix.clone();
    }

    public void setPostMatrix(Matrix4 matrix) {
        mPostMatrix = matrix == null ? new Matrix4() : matrix.clone();
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix.clone();
    }

    /**
     * With auto adaptation the camera backs off until the whole plane fits the surface.
     */
    public void setCameraAutoAdaptive(boolean cameraAutoAdaptive) {
        mCameraAutoAdaptive = cameraAutoAdaptive;
    }

    public boolean isCameraAutoAdaptive() {
        return mCameraAutoAdaptive;
    }
}
