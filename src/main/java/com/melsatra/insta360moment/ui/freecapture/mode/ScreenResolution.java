package com.melsatra.insta360moment.ui.freecapture.mode;

import com.melsatra.insta360.arutils.utils.CropRect;

/**
 * Aspect ratio of a free-capture / bullet-time output, cut out of the middle of the frame.
 */
public enum ScreenResolution {
    _16X9(16, 9),
    _4X3(4, 3),
    _1X1(1, 1),
    _9X16(9, 16);

    private final int mRatioWidth;
    private final int mRatioHeight;

    ScreenResolution(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
    }

    /**
     * The largest rectangle of this ratio centred in width x height (1920 x 1080 at 4:3 gives
     * 240..1680 x 0..1080).
     */
    public CropRect getRect(int width, int height) {
        int w = width;
        int h = (int) ((long) width * mRatioHeight / mRatioWidth);
        if (h > height) {
            h = height;
            w = (int) ((long) height * mRatioWidth / mRatioHeight);
        }
        CropRect rect = new CropRect();
        rect.left = (width - w) / 2;
        rect.right = rect.left + w;
        rect.top = (height - h) / 2;
        rect.bottom = rect.top + h;
        return rect;
    }
}
