// Stand-in for the maker's GPU image filter library: the skin-smoothing filter of a given type
// (0-based level). A plain value holding the level.
package com.melsatra.android.gpuimage.extra.impl;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;

public class BeautifyTypeFilter extends GPUImageFilter {
    private final int mType;

    public BeautifyTypeFilter(Context context, int type) {
        mType = type;
    }
}
