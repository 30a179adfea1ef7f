// Stand-in for the maker's native image metadata writer (libarcompose): marks a JPEG as an
// equirectangular panorama (GPano XMP) in plain Java.
package com.melsatra.arcompose;

import java.io.IOException;

public class PanoInfo {

    /**
     * Writes the GPano equirectangular entries (sizes from the file's own frame header).
     */
    public static void writeImagePanoramaInfo(String path) throws IOException {
        int[] size = JpegXmp.readSize(path);
        if (size == null) {
            throw new IOException("not a JPEG: " + path);
        }
        JpegXmp.mergeGPano(path, JpegXmp.panoEntries(size[0], size[1]));
    }
}
