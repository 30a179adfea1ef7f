// Stand-in for the sticker API of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A sticker on the sphere: a patch around its centre spanning an angle
// (kept between a minimum and a maximum), turned by its rotation; it can be selected and moved.
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

import java.util.Stack;

public class SphericalStickerModel extends StickerModel implements ITouchArea {

    private double mMinAngle = 1;
    private double mMaxAngle = 180;
    private boolean mSelected;
    private OnTouchAreaListener mOnTouchAreaListener;

    SphericalStickerModel(String name, int resId, String file, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        super(name, resId, file, angle, center, rotation, alpha, logoMode);
    }

    public void setSelected() {
        mSelected = true;
        if (mOnTouchAreaListener != null) {
            mOnTouchAreaListener.onSelected(this);
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setMinAngle(double minAngle) {
        mMinAngle = minAngle;
    }

    public void setMaxAngle(double maxAngle) {
        mMaxAngle = maxAngle;
    }

    public void setOnTouchAreaListener(OnTouchAreaListener listener) {
        mOnTouchAreaListener = listener;
    }

    public void setAngleAndUpdate(double angle) {
        mStickerAngle = Math.max(mMinAngle, Math.min(mMaxAngle, angle));
        if (mOnTouchAreaListener != null) {
            mOnTouchAreaListener.onChangeAngle(this, mStickerAngle);
        }
    }

    public void setRotationAndUpdate(double rotation) {
        mStickerRotation = (float) rotation;
        if (mOnTouchAreaListener != null) {
            mOnTouchAreaListener.onChangeRotation(this, rotation);
        }
    }

    public float getRotation() {
        return mStickerRotation;
    }

    public double getAngle() {
        return mStickerAngle;
    }

    /**
     * Projects the sticker's four corners to the screen: the viewport is {x, y, width, height} and
     * the corners are taken on a square of the sticker's angle around its centre, turned by rot
     * degrees. The screen is a simple pinhole view straight ahead along -z with a 90 degree field.
     */
    public Stack<Vector3> object3DToScreenRect(int[] viewport, float rot) {
        Stack<Vector3> corners = new Stack<>();
        Vector3 center = mCenter.clone();
        center.normalize();
        Vector3 up = Math.abs(center.y) > 0.99 ? new Vector3(0, 0, -1) : new Vector3(0, 1, 0);
        Vector3 right = center.clone().cross(up);
        right.normalize();
        Vector3 realUp = right.clone().cross(center);
        realUp.normalize();
        double half = Math.tan(Math.toRadians(mStickerAngle / 2));
        double[][] offsets = {{-half, half}, {half, half}, {half, -half}, {-half, -half}};
        Quaternion turn = new Quaternion().fromAngleAxis(center, rot);
        for (double[] offset : offsets) {
            Vector3 corner = center.clone()
                    .add(right.clone().multiply(offset[0]))
                    .add(realUp.clone().multiply(offset[1]));
            corner = turn.multiply(corner);
            double depth = Math.max(1e-6, -corner.z);
            double sx = viewport[0] + viewport[2] / 2.0 * (1 + corner.x / depth);
            double sy = viewport[1] + viewport[3] / 2.0 * (1 - corner.y / depth);
            corners.push(new Vector3(sx, sy, 0));
        }
        return corners;
    }

    public interface OnTouchAreaListener {
        void onSelected(ITouchArea touchArea);

        void onAreaTouch(ITouchArea touchArea);

        void onChangeRotationCenter(ITouchArea touchArea, Vector3 newRotationCenter);

        void onChangeAngle(ITouchArea touchArea, double newAngle);

        void onChangeRotation(ITouchArea touchArea, double newRotation);
    }
}
