package com.melsatra.insta360moment.model.share;

/**
 * What a share turns the work into: NORMAL keeps a flat work flat, PANORAMA360 keeps the 2:1
 * panorama, LITTLE_STAR renders a flat (little planet) view of a panorama, TEMPLATE_ANIMATION
 * renders a panorama photo into a short camera-move video.
 */
public enum ShareType {
    NORMAL,
    PANORAMA360,
    LITTLE_STAR,
    TEMPLATE_ANIMATION
}
