// Stand-in for the maker's video editor library (libarveditor): the per-frame texture renderer
// handed to the native editor. Here a plain value: the output size the frames are drawn at.
package com.melsatra.arveditor.filter;

public class TextureFilter {
    private final int mWidth;
    private final int mHeight;

    public TextureFilter(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
