// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). One layer covering the whole surface.
package com.melsatra.insta360.sdk.render.renderer.screen;

import java.util.Collections;
import java.util.List;

public class SingleScreen extends BaseScreen {

    @Override
    public List<RenderLayer> createLayers(int viewPortWidth, int viewPortHeight) {
        return Collections.singletonList(new RenderLayer(0, 0, viewPortWidth, viewPortHeight));
    }
}
