// Stand-in for the native automatic stitching library (com.melsatra.insta360.arutils.stitcher.AutoStitcher).
// It does no image matching: it checks that the frames can be read and fits the given offset to
// their size, then reports that offset with a score of how well the frame size matched.
package com.melsatra.insta360.arutils.stitcher;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * start() calls back once on the calling thread. It calls onError when the offset doesn't parse,
 * there are no images, or an image can't be bounds-decoded. Otherwise it calls onResult with the
 * offset rescaled to the last image's width and a score of min(factor, 1/factor); for example,
 * 1920 against 3840 gives 0.5.
 */
public class AutoStitcher {

    public interface Callback {
        void onError(String msg);

        void onResult(String offset, double matcherTime, float score);
    }

    private final String offset;
    private final int version;
    private final LENSTYPE lensType;
    private final List<String> images;

    private AutoStitcher(Builder b) {
        this.offset = b.offset;
        this.version = b.version;
        this.lensType = b.lensType;
        this.images = new ArrayList<>(b.images);
    }

    /**
     * Runs on the calling thread and calls back once.
     */
    public void start(Context context, Callback callback) {
        long begin = System.nanoTime();
        FishEyeMode mode = FishEyeMode.parse(offset);
        if (mode == null) {
            callback.onError("no valid offset to start from (version " + version + ", lens " + lensType + ")");
            return;
        }
        if (images.isEmpty()) {
            callback.onError("no image");
            return;
        }
        int width = 0;
        for (String image : images) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image, options);
            if (!new File(image).isFile() || options.outWidth <= 0 || options.outHeight <= 0) {
                callback.onError("can't read image " + image);
                return;
            }
            width = options.outWidth;
        }
        FishEyeMode result = mode;
        float score = 1f;
        if (mode.getFrameWidth() > 0 && mode.getFrameWidth() != width) {
            double factor = width / (double) mode.getFrameWidth();
            result = mode.scaled(factor);
            score = (float) Math.min(factor, 1 / factor);
        }
        callback.onResult(result.toOffset(), (System.nanoTime() - begin) / 1e6, score);
    }

    public static class Builder {
        private String offset;
        private int version;
        private LENSTYPE lensType = LENSTYPE.ONE;
        private final List<String> images = new ArrayList<>();

        public Builder setOffset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setLensType(LENSTYPE lensType) {
            this.lensType = lensType;
            return this;
        }

        public Builder addImage(String path) {
            images.add(path);
            return this;
        }

        public AutoStitcher build() {
            return new AutoStitcher(this);
        }
    }
}
