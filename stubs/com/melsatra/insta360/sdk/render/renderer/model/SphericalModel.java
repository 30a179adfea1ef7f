// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A sphere for an already stitched (equirectangular) source.
package com.melsatra.insta360.sdk.render.renderer.model;

public class SphericalModel extends SphericalRenderModel {

    public SphericalModel(String id) {
        super(id);
    }
}
