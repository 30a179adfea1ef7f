// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). A screen splits the surface into the layers the models are drawn in.
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.List;

public abstract class BaseScreen {

    /**
     * The layers for a surface of the given size; the first one shows the main model.
     */
    public abstract List<RenderLayer> createLayers(int viewPortWidth, int viewPortHeight);

    public static class RenderLayer {
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        public RenderLayer(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
