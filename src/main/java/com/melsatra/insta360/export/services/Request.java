package com.melsatra.insta360.export.services;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * A rendered export of a panorama: the type code picks the projection (see ARComposerConfig), fov
 * and distance the camera, pre/post matrices the view and the stabilisation. Image outputs go
 * through the batch composer, video outputs through the video editor.
 */
public class Request extends BaseRequest {
    private final int mType;
    private boolean mUseSeamless;
    private boolean mForegroundTask;
    private boolean mFragmentFormat;
    private String mNotificationTitle;
    private String mNotificationContent;
    private int mColor;
    private double mFov;
    private double mDistance;
    private int mQuality;
    private boolean mBatchProcesses;
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;
    private float mSeekPosition;
    private boolean mNeedPanoInfo;
    private String mOffset;
    private Quaternion mInitOrientation;
    private float mAngle;
    private float mRadius;
    private float mOffsetY;

    public Request(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setUseSeamless(boolean useSeamless) {
        mUseSeamless = useSeamless;
    }

    public boolean useSeamless() {
        return mUseSeamless;
    }

    /**
     * A foreground task shows a notification (title/content below) while it runs.
     */
    public void setForegroundTask(boolean foregroundTask) {
        mForegroundTask = foregroundTask;
    }

    public boolean isForegroundTask() {
        return mForegroundTask;
    }

    /**
     * Fragmented MP4 output (for uploads).
     */
    public void setFragmentFormat(boolean fragmentFormat) {
        mFragmentFormat = fragmentFormat;
    }

    public boolean isFragmentFormat() {
        return mFragmentFormat;
    }

    public void setNotificationTitle(String notificationTitle) {
        mNotificationTitle = notificationTitle;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public void setNotificationContent(String notificationContent) {
        mNotificationContent = notificationContent;
    }

    public String getNotificationContent() {
        return mNotificationContent;
    }

    /**
     * Fill colour of the output outside the rendered view.
     */
    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public double getFov() {
        return mFov;
    }

    public void setFov(double fov) {
        mFov = fov;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public int getQuality() {
        return mQuality;
    }

    public void setBatchProcesses(boolean batchProcesses) {
        mBatchProcesses = batchProcesses;
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    /**
     * Frame to take from a video input, as a fraction of its duration.
     */
    public float getSeekPosition() {
        return mSeekPosition;
    }

    public void setSeekPosition(float seekPosition) {
        mSeekPosition = seekPosition;
    }

    /**
     * Whether a cropped output still gets the panorama XMP; off unless set.
     */
    public boolean needPanoInfo() {
        return mNeedPanoInfo;
    }

    public void setNeedPanoInfo(boolean needPanoInfo) {
        mNeedPanoInfo = needPanoInfo;
    }

    /**
     * Stitching offset to use instead of the file's own; null keeps the file's.
     */
    public String getOffset() {
        return mOffset;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    /**
     * View orientation for the 108-110 types; null keeps the strategy's default.
     */
    public Quaternion getInitOrientation() {
        return mInitOrientation;
    }

    public void setInitOrientation(Quaternion initOrientation) {
        mInitOrientation = initOrientation;
    }

    /**
     * Cylinder / per-planar model: angle in degrees, radius and vertical offset.
     */
    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    @Override
    public String toString() {
        return "Request{" +
                "id=" + getId() +
                ", mType=" + mType +
                ", mInput=" + mInput +
                ", mOutput=" + mOutput +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mCropRect=" + mCropRect +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mBitrate=" + mBitrate +
                ", mSeekPosition=" + mSeekPosition +
                ", mUseSeamless=" + mUseSeamless +
                ", mPreMatrix=" + mPreMatrix +
                ", mPostMatrix=" + mPostMatrix +
                ", mSticker=" + mSticker +
                ", mMetadata=" + getMetadata() +
                '}';
    }
}
