package com.melsatra.insta360.arutils.utils;

import java.io.Serializable;

/**
 * A pixel rectangle of a frame (right and bottom exclusive), e.g. the part of the render kept by
 * an export or where a watermark goes.
 */
public class CropRect implements Serializable {

    private static final long serialVersionUID = 1L;

    public int left;
    public int top;
    public int right;
    public int bottom;

    public CropRect() {
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    @Override
    public String toString() {
        return "CropRect{" + left + "," + top + " - " + right + "," + bottom + "}";
    }
}
