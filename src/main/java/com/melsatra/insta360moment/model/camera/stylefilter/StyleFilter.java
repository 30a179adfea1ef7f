package com.melsatra.insta360moment.model.camera.stylefilter;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360moment.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A colour look for panoramas. Its name is what a work's metadata stores, and its 4x5 colour
 * matrix (rows for R, G, B, A; the fifth column adds an offset on the 0..255 scale, as in
 * android.graphics.ColorMatrix) is what the GPU filter applies.
 */
public class StyleFilter {

    public static final StyleFilter VIVID = new StyleFilter("Vivid", R.string.style_filter_vivid, 0xFFE8453C, new float[]{
            1.3f, -0.15f, -0.15f, 0, 0,
            -0.15f, 1.3f, -0.15f, 0, 0,
            -0.15f, -0.15f, 1.3f, 0, 0,
            0, 0, 0, 1, 0});
    public static final StyleFilter WARM = new StyleFilter("Warm", R.string.style_filter_warm, 0xFFF2A03D, new float[]{
            1.1f, 0, 0, 0, 12,
            0, 1.0f, 0, 0, 4,
            0, 0, 0.85f, 0, -10,
            0, 0, 0, 1, 0});
    public static final StyleFilter COOL = new StyleFilter("Cool", R.string.style_filter_cool, 0xFF3D8BF2, new float[]{
            0.9f, 0, 0, 0, -8,
            0, 1.0f, 0, 0, 0,
            0, 0, 1.15f, 0, 12,
            0, 0, 0, 1, 0});
    public static final StyleFilter MONO = new StyleFilter("Mono", R.string.style_filter_mono, 0xFF8C8C8C, new float[]{
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0});
    public static final StyleFilter VINTAGE = new StyleFilter("Vintage", R.string.style_filter_vintage, 0xFFA67C52, new float[]{
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0});

    private final String mFilterName;
    private final int mTitleResId;
    private final int mPreviewColor;
    private final float[] mColorMatrix;

    protected StyleFilter(String filterName, int titleResId, int previewColor, float[] colorMatrix) {
        mFilterName = filterName;
        mTitleResId = titleResId;
        mPreviewColor = previewColor;
        mColorMatrix = colorMatrix;
    }

    /**
     * The looks offered besides the original, in the order the panel lists them.
     */
    public static List<StyleFilter> getPresetStyleFilters() {
        return Collections.unmodifiableList(Arrays.asList(VIVID, WARM, COOL, MONO, VINTAGE));
    }

    /**
     * The name stored in a work's metadata; null for the original (no look).
     */
    public String getFilterName() {
        return mFilterName;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    /**
     * The colour the panel shows for this look.
     */
    public int getPreviewColor() {
        return mPreviewColor;
    }

    /**
     * A new filter for one renderer or export request, or null when the look changes nothing.
     */
    public GPUImageFilter newGPUImageFilter() {
        return mColorMatrix == null ? null : new StyleColorMatrixFilter(mFilterName, mColorMatrix);
    }

    /**
     * The GPU filter of a look: the look's colour matrix.
     */
    public static class StyleColorMatrixFilter extends GPUImageFilter {
        private final String mName;
        private final float[] mMatrix;

        StyleColorMatrixFilter(String name, float[] matrix) {
            mName = name;
            mMatrix = matrix.clone();
        }

        public String getName() {
            return mName;
        }

        public float[] getColorMatrix() {
            return mMatrix.clone();
        }
    }
}
