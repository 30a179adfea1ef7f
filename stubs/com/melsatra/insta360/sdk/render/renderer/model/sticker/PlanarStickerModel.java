// Stand-in for the sticker API of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A sticker drawn on a flat model; the pre matrix keeps it where the
// matching spherical sticker is.
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class PlanarStickerModel extends StickerModel {

    private Matrix4 mPreMatrix = new Matrix4();

    PlanarStickerModel(String name, int resId, String file, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        super(name, resId, file, angle, center, rotation, alpha, logoMode);
    }

    public void setPreMatrix(Matrix4 matrix) {
        mPreMatrix = matrix == null ? new Matrix4() : matrix.clone();
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix.clone();
    }

    public void setRotationCenter(Vector3 center) {
        mCenter = center.clone();
    }

    public void setAngle(double angle) {
        mStickerAngle = angle;
    }

    public double getAngle() {
        return mStickerAngle;
    }

    public void setRotation(float rotation) {
        mStickerRotation = rotation;
    }

    public float getStickerRotation() {
        return mStickerRotation;
    }
}
