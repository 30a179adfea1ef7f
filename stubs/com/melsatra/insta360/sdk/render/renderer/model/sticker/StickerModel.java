// Stand-in for the sticker API of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Common state of a sticker: its picture (a resource or a file), the angle
// it spans on the sphere, its centre, its rotation, alpha, mirror and drawing order.
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;

import com.melsatra.insta360.sdk.render.renderer.model.RenderNode;

import org.rajawali3d.math.vector.Vector3;

public abstract class StickerModel extends RenderNode implements ISticker, RenderNode.ZOrdered {

    protected int mResId;
    protected String mFile;
    protected double mStickerAngle;
    protected Vector3 mCenter;
    protected float mStickerRotation;
    protected float mAlpha;
    protected boolean mLogoMode;
    protected boolean mMirror;
    protected int mZIndex;

    protected StickerModel(String name, int resId, String file, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        super(name);
        mResId = resId;
        mFile = file;
        mStickerAngle = angle;
        mCenter = center == null ? new Vector3(0, 0, -1) : center.clone();
        mStickerRotation = rotation;
        mAlpha = alpha;
        mLogoMode = logoMode;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    @Override
    public int getZIndex() {
        return mZIndex;
    }

    public void updateTexture(Context context, int resId) {
        mResId = resId;
        mFile = null;
    }

    public int getResId() {
        return mResId;
    }

    public String getFile() {
        return mFile;
    }

    public Vector3 getCenter() {
        return mCenter.clone();
    }

    public float getAlpha() {
        return mAlpha;
    }

    public boolean isLogoMode() {
        return mLogoMode;
    }

    public void setHorizontalMirrorImage(boolean mirror) {
        mMirror = mirror;
    }

    public boolean isHorizontalMirrorImage() {
        return mMirror;
    }
}
