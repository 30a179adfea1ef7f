// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A flat model that stitches the two fisheye frames of a video in the shader.
package com.melsatra.insta360.sdk.render.renderer.model;

public class ShaderPlanarStitchModel extends PlanarRenderModel {

    public ShaderPlanarStitchModel(String id) {
        super(id);
    }
}
