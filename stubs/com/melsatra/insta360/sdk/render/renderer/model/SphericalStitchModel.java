// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A sphere that stitches the two fisheye images with the source's offset.
package com.melsatra.insta360.sdk.render.renderer.model;

public class SphericalStitchModel extends SphericalRenderModel {

    public SphericalStitchModel(String id) {
        super(id);
    }
}
