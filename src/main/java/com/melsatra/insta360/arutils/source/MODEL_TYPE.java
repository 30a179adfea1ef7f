package com.melsatra.insta360.arutils.source;

/**
 * How the frames are laid out: a flat picture, one equirectangular sphere, or two spheres for
 * the two eyes side by side or one above the other.
 */
public enum MODEL_TYPE {
    NORMAL,
    SPHERICAL_MONO,
    SPHERICAL_LEFT_RIGHT,
    SPHERICAL_TOP_BOTTOM
}
