// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Seam blending of a still: the vendor's blender smooths the seam between
// the two lenses with the source's offset. No blender exists off the device, so the stand-in
// writes the picture through unchanged once it has checked the input and the offset.
package com.melsatra.insta360.sdk.render.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SeamlessWorker {

    public static final int ERROR_DISABLED = -1;
    public static final int ERROR_NOT_INITIALIZED = -2;
    public static final int ERROR_INPUT = -3;
    public static final int ERROR_OUTPUT = -4;

    private boolean mEnabled;
    private int mWidth;
    private int mHeight;
    private String mOffset;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void init(int width, int height, String offset) {
        mWidth = width;
        mHeight = height;
        mOffset = offset;
    }

    /**
     * 0 on success, a negative code on failure (then no output is left behind).
     */
    public int blendImage(String input, String output) {
        if (!mEnabled) {
            return ERROR_DISABLED;
        }
        if (mOffset == null || mOffset.isEmpty()) {
            return ERROR_NOT_INITIALIZED;
        }
        File in = new File(input);
        if (!in.isFile()) {
            return ERROR_INPUT;
        }
        File out = new File(output);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return ERROR_OUTPUT;
        }
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            out.delete();
            return ERROR_OUTPUT;
        }
        return 0;
    }

    public void release() {
        mOffset = null;
        mWidth = 0;
        mHeight = 0;
    }
}
