// Stand-in for the maker's GPU image filter library (a fork of GPUImage for Android): the filter
// base type. Filters here are plain values that export requests carry; nothing is drawn with GL.
package com.melsatra.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
