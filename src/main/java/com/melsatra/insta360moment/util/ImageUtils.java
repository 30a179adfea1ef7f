package com.melsatra.insta360moment.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap scaling and encoding for share thumbnails (WeChat limits thumbData to a few dozen KB).
 */
public class ImageUtils {

    /**
     * A width by height bitmap made from the centred square of the source, or null without a
     * source.
     */
    public static Bitmap scaleSquareImage(int width, int height, Bitmap bitmap) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, width, height, true);
        if (square != bitmap && square != scaled) {
            square.recycle();
        }
        return scaled;
    }

    /**
     * PNG bytes of the bitmap; recycles it when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return new byte[0];
        }
        byte[] bytes = FileUtils.compress(bitmap, Bitmap.CompressFormat.PNG, 100);
        if (needRecycle) {
            bitmap.recycle();
        }
        return bytes;
    }

    /**
     * JPEG-encodes the bitmap, lowering the quality in steps of 10 (down to 10) until the result
     * is at most maxSizeKB kilobytes, and returns the last encoding.
     */
    public static ByteArrayOutputStream compressImageSize(Bitmap bitmap, int maxSizeKB) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap == null) {
            return out;
        }
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSizeKB * 1024L && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out;
    }
}
