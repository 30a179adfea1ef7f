package com.melsatra.insta360.export.exporter;

/**
 * Output types of the export requests (Request type codes): 100 panorama photo, 102 panorama
 * video, 101/104 little star photo/video, 103/105 magic ball photo/video, 108 cylinder, 109
 * per-planar, 110 perspective.
 */
public class ARComposerConfig {
    public static final int TYPE_PANO_PHOTO = 100;
    public static final int TYPE_PANO_VIDEO = 102;

    /**
     * Planar (flat, equirectangular) output: the panorama photo and video types.
     */
    public static boolean isPlanarType(int type) {
        return type == TYPE_PANO_PHOTO || type == TYPE_PANO_VIDEO;
    }
}
