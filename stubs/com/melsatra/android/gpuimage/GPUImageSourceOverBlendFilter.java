// Stand-in for the maker's GPU image filter library: the "source over" blend that lays a bitmap
// (the watermark) over the frame inside a border rectangle. A plain value holding both.
package com.melsatra.android.gpuimage;

import android.content.res.Resources;
import android.util.SparseIntArray;

import com.melsatra.insta360.arutils.utils.CropRect;

public class GPUImageSourceOverBlendFilter extends GPUImageFilter {
    private final SparseIntArray mBitmapResIds = new SparseIntArray();
    private Resources mResources;
    private CropRect mBoarder;

    public GPUImageSourceOverBlendFilter() {
    }

    /**
     * Uses the drawable resId of res as the blend input at index.
     */
    public void setBitmapByIndex(Resources res, int resId, int index) {
        mResources = res;
        mBitmapResIds.put(index, resId);
    }

    /**
     * Where the bitmap is drawn, in output pixels.
     */
    public void setBoarder(CropRect boarder) {
        mBoarder = boarder;
    }
}
