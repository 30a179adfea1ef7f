// Stand-in for a view strategy of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). A strategy is the camera set-up of a way of looking at the sphere
// (radius 1000): field of view and camera distance from the centre, with their limits, and how the
// default view is tilted.
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

public interface IRenderEffectStrategy {

    /**
     * The int is the screen orientation (Configuration.ORIENTATION_*); 0 means undefined. Portrait
     * screens get the same limits as landscape ones.
     */
    double getMaxFov(int orientation);

    double getMaxCameraDistance(int orientation);

    double getMinFov(int orientation);

    double getMinCameraDistance(int orientation);

    double getDefaultFov(int orientation);

    double getDefaultCameraDistance(int orientation);

    Quaternion changeDefaultOrientation(Quaternion orientation);
}
