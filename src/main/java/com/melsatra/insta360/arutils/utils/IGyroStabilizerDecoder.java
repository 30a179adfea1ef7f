package com.melsatra.insta360.arutils.utils;

/**
 * Turns a video's gyro samples into one stabilising rotation per frame.
 */
public interface IGyroStabilizerDecoder {

    /**
     * @return a 4x4 column-major rotation for the frame at ptsUs, or null when stabilisation is
     * off or there are no samples
     */
    float[] getMatrix(long ptsUs, boolean focusedToCameraBaseSpace);

    /**
     * Whether the file asks for stabilisation by default.
     */
    boolean isDefaultApplyed();

    void forceApply(boolean enable);

    boolean is120FrameOneCameraSource();

    boolean isInsta360OneCameraSource();

    /**
     * Converts a rotation from the focused (viewer) space into the camera's base space, in place.
     */
    float[] focusedToCameraBaseRotation(float[] matrix);
}
