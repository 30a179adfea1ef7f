// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A flat model that stitches the two fisheye images of a still with the source's offset.
package com.melsatra.insta360.sdk.render.renderer.model;

public class PlanarStitchModel extends PlanarRenderModel {

    public PlanarStitchModel(String id) {
        super(id);
    }
}
