// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A flat model that shows both stitched halves side by side.
package com.melsatra.insta360.sdk.render.renderer.model;

public class DoublePlanarStitchModel extends PlanarRenderModel {

    public DoublePlanarStitchModel(String id) {
        super(id);
    }
}
