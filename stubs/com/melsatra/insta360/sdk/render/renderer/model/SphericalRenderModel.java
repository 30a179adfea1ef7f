// Stand-in for a render model of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A sphere of radius 1000 viewed from inside; the panorama is mapped
// equirectangularly (u around the equator, v from top to bottom).
package com.melsatra.insta360.sdk.render.renderer.model;

import org.rajawali3d.math.vector.Vector3;

public abstract class SphericalRenderModel extends RenderModel {

    public static final double RADIUS = 1000;

    public SphericalRenderModel(String id) {
        super(id);
    }

    @Override
    protected String getMeshName() {
        return "sphere";
    }

    /**
     * Maps texture coordinates (0..1) to the unit-sphere point they are drawn at. u = 0.5, v = 0.5
     * is straight ahead (0, 0, -1); v = 0 is the zenith.
     */
    public Vector3 uvTo3DPosition(float u, float v) {
        double longitude = (u - 0.5) * 2 * Math.PI;
        double latitude = (0.5 - v) * Math.PI;
        double x = Math.cos(latitude) * Math.sin(longitude);
        double y = Math.sin(latitude);
        double z = -Math.cos(latitude) * Math.cos(longitude);
        return new Vector3(x, y, z);
    }
}
