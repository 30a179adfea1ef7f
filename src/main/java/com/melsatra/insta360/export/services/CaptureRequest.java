/*
 * Describes a capture export on top of BaseRequest's input, output, size and crop fields. It adds
 * background music URL, offset and weight, a gyro stabilization switch, the time-ranged capture
 * items and the animation states. A toString is provided for logging.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CaptureRequest extends BaseRequest {

    // Defaults to an empty URL with zero offset and weight until the setters are called.
    private String mBgmUrl = "";
    private long mBgmOffset = 0;
    private float mBgmWeight = 0f;

    public void setApplyGyroStabilizer(boolean applyGyroStabilizer) {
        mApplyGyroStabilizer = applyGyroStabilizer;
    }

    public boolean isApplyGyroStabilizer() {
        return mApplyGyroStabilizer;
    }

    // Defaults to false.
    private boolean mApplyGyroStabilizer;

    public String getBgmUrl() {
        return mBgmUrl;
    }

    public void setBgmUrl(String bgmUrl) {
        this.mBgmUrl = bgmUrl;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public void setBgmOffset(long bgmOffset) {
        this.mBgmOffset = bgmOffset;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public void setBgmWeight(float bgmWeight) {
        this.mBgmWeight = bgmWeight;
    }

    // Both lists stay null until set and are stored as given, so a caller's later changes to a
    // list show through the getters.
    private List<CaptureItem> mCaptureItems;
    private List<AnimationState> mAnimationStates;

    public List<CaptureItem> getCaptureItems() {
        return mCaptureItems;
    }

    public List<AnimationState> getAnimationStates() {
        return mAnimationStates;
    }

    public void setAnimationStates(List<AnimationState> animationStates) {
        this.mAnimationStates = animationStates;
    }

    public void setCaptureItems(List<CaptureItem> captureItems) {
        this.mCaptureItems = captureItems;
    }

    @Override
    public String toString() {
        return "CaptureRequest{" +
                "mApplyGyroStabilizer=" + mApplyGyroStabilizer +
                "mInput=" + mInput +
                ", mOutput=" + mOutput +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                "\n, mCropRect=" + mCropRect +
                ", mBgmUrl=" + mBgmUrl +
                ", mBgmOffset=" + mBgmOffset +
                ", mBgmWeight=" + mBgmWeight +
                "\n, mCaptureItems=" + mCaptureItems +
                "\n, mAnimationStates=" + mAnimationStates +
                "\n}";
    }

    // Serializable with a fixed serialVersionUID, so serialized items keep the same version id as
    // long as the fields stay compatible.
    public static class CaptureItem implements Serializable {
        private static final long serialVersionUID = -4210829136154186634L;
        /**
         * Both times default to 0, and the fields are public and set directly.
         */
        public long startTime = 0;
        public long endTime = 0;
        /**
         * Defaults to 0.0 unless assigned.
         */
        public double playbackSpeed;
        //启用机器防抖
        public boolean enableOST;

        @Override
        public String toString() {
            return "CaptureItem{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", playbackSpeed=" + playbackSpeed +
                    ", enableOST=" + enableOST +
                    '}';
        }
    }
}
