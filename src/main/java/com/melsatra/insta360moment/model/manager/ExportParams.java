/*
 * Mutable, serializable holder for every setting of one export job: source and target paths,
 * output size, projection (field of view, distance and three matrices), filters, sticker, encoding
 * settings, crop rectangles and capture metadata. Callers set the public fields directly, and
 * nothing checks them. Java serialization throws NotSerializableException if any non-null field
 * holds an object whose type is not serializable.
 */
package com.melsatra.insta360moment.model.manager;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.share.TemplateAnimation;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;

public class ExportParams implements Serializable {
    public String mSourcePath;
    public String mTargetPath;
    public int mHeight;
    public int mWidth;
    /**
     * Selects the PANO or UNPANO output. It is separate from the plain int mType declared below.
     */
    public ExportType mExportType;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public boolean mHasOffset;
    public double mFov;
    public double mDistance;
    public Matrix4 mPreMatrix;
    public Matrix4 mPostMatrix;
    public Matrix4 mExtraMatrix;
    public Gps mGps;
    public StyleFilter mStyleFilter;
    public int mBeautyFilterLevel;
    public boolean mIsRemovePurple;
    public StickerInfo mStickerInfo;
    public int mBitrate;
    public int mDuration;
    public int mFps;
    public int mQuality;
    public CropRect mCropRect;
    public CropRect mWatermarkCropRect;
    public boolean mUploadToServer;
    public String mCreateTime;
    public String mMake;
    public String mModel;
    public int mType;

    @Override
    public String toString() {
        // Builds a debug string that quotes only mTargetPath. It prints mType but not mExportType,
        // and it leaves out mGps, mCreateTime, mMake and mModel.
        return "ExportParams{" +
                "mSourcePath=" + mSourcePath +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mType=" + mType +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mHasOffset=" + mHasOffset +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mPreMatrix=" + mPreMatrix +
                ", mPostMatrix=" + mPostMatrix +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mStyleFilter=" + mStyleFilter +
                ", mBeautyFilterLevel=" + mBeautyFilterLevel +
                ", mIsRemovePurple=" + mIsRemovePurple +
                ", mStickerInfo=" + mStickerInfo +
                ", mBitrate=" + mBitrate +
                ", mDuration=" + mDuration +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", mCropRect=" + mCropRect +
                ", mWatermarkCropRect=" + mWatermarkCropRect +
                ", mUploadToServer=" + mUploadToServer +
                '}';
    }

    /**
     * The two export shapes that mExportType can hold.
     */
    public enum ExportType {
        PANO,
        UNPANO
    }
}
