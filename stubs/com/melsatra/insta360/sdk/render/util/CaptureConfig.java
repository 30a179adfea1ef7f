// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Size and frame rate of a capture.
package com.melsatra.insta360.sdk.render.util;

public class CaptureConfig {

    private final int mWidth;
    private final int mHeight;
    private final int mFps;

    public CaptureConfig(int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFps() {
        return mFps;
    }
}
