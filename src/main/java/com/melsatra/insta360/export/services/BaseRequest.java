package com.melsatra.insta360.export.services;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What one export produces: input and output paths, output size, crop, bitrate, metadata, filters
 * and sticker. Each request has its own id, which enqueue returns and every result carries.
 */
public abstract class BaseRequest {
    private final String mId = UUID.randomUUID().toString();

    protected String mInput;
    protected String mOutput;
    protected int mWidth;
    protected int mHeight;
    protected CropRect mCropRect;
    protected int mBitrate;
    protected boolean mRmPurple;
    protected StickerInfo mSticker;
    private final Map<String, Object> mMetadata = new LinkedHashMap<>();
    private final List<GPUImageFilter> mExtraFilters = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public String getInput() {
        return mInput;
    }

    public void setInput(String input) {
        mInput = input;
    }

    public String getOutput() {
        return mOutput;
    }

    public void setOutput(String output) {
        mOutput = output;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Without a crop set, the whole output (0, 0, width, height).
     */
    public CropRect getCropRect() {
        if (mCropRect == null) {
            CropRect rect = new CropRect();
            rect.left = 0;
            rect.top = 0;
            rect.right = mWidth;
            rect.bottom = mHeight;
            return rect;
        }
        return mCropRect;
    }

    public void setCropRect(CropRect cropRect) {
        mCropRect = cropRect;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Entries written into the output ("Make", "Model", "CreateTime" as String, "GPS" as Gps). A
     * null value leaves the key unset.
     */
    public void setMetadata(String key, Object value) {
        if (value == null) {
            mMetadata.remove(key);
        } else {
            mMetadata.put(key, value);
        }
    }

    public Map<String, Object> getMetadata() {
        return mMetadata;
    }

    public boolean isRmPurple() {
        return mRmPurple;
    }

    public void setRmPurple(boolean rmPurple) {
        mRmPurple = rmPurple;
    }

    /**
     * Adds a GPU filter after the ones already set (style, beauty, watermark: each call adds one).
     */
    public void setExtraGPUImageFilter(GPUImageFilter filter) {
        if (filter != null) {
            mExtraFilters.add(filter);
        }
    }

    public List<GPUImageFilter> getExtraGPUImageFilters() {
        return Collections.unmodifiableList(mExtraFilters);
    }

    public StickerInfo getSticker() {
        return mSticker;
    }

    public void setSticker(StickerInfo sticker) {
        mSticker = sticker;
    }
}
