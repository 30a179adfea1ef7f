// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A flat model that shows a stereo pair with parallax.
package com.melsatra.insta360.sdk.render.renderer.model;

public class PlanarParallaxModel extends PlanarRenderModel {

    public PlanarParallaxModel(String id) {
        super(id);
    }
}
