// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). The scene the models are drawn in; only its background is set by the app.
package com.melsatra.insta360.sdk.render.renderer;

public class RenderModelScene {

    private int mBackgroundColor;

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
