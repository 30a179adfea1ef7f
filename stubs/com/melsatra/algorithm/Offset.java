// Stand-in for the native offset conversions of the stitching library (com.melsatra.algorithm.Offset).
// It rescales the lens parameters in plain Java; it does not model the camera's real 120 fps sensor crop.
package com.melsatra.algorithm;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

public class Offset {

    /**
     * 120 fps footage is recorded at half the width and height of the normal mode, so centres,
     * radii and frame size are halved. Text that is not offset data comes back unchanged.
     */
    public static String normal2One120fps(String offset) {
        FishEyeMode mode = FishEyeMode.parse(offset);
        if (mode == null) {
            return offset;
        }
        return mode.scaled(0.5).toOffset();
    }
}
