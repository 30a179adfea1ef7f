// Stand-in for the sticker API of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). What a sticker shows and where, kept for export requests.
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import java.io.Serializable;

import org.rajawali3d.math.vector.Vector3;

public class StickerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mResid;
    private final String mFile;
    private final float mAngle;
    // Vector3 is not Serializable, so the centre is kept as plain numbers.
    private final double mCenterX;
    private final double mCenterY;
    private final double mCenterZ;
    private final float mRotation;
    private final float mAlpha;
    private final boolean mLogoMode;

    StickerInfo(int resid, String file, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        mResid = resid;
        mFile = file;
        mAngle = angle;
        mCenterX = center == null ? 0 : center.x;
        mCenterY = center == null ? 0 : center.y;
        mCenterZ = center == null ? 0 : center.z;
        mRotation = rotation;
        mAlpha = alpha;
        mLogoMode = logoMode;
    }

    /**
     * -1 when the sticker comes from a file.
     */
    public int getResid() {
        return mResid;
    }

    public String getFile() {
        return mFile;
    }

    public float getAngle() {
        return mAngle;
    }

    public Vector3 getCenter() {
        return new Vector3(mCenterX, mCenterY, mCenterZ);
    }

    public float getRotation() {
        return mRotation;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public boolean isLogoMode() {
        return mLogoMode;
    }
}
