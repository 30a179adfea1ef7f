package com.melsatra.insta360moment.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File name helpers and small bitmap helpers used for thumbnails and share previews.
 */
public class FileUtils {

    /**
     * The name without its last ".ext": "IMG_1.insp" gives "IMG_1". A name without a dot (or a
     * dot only at the start) is returned unchanged.
     */
    public static String removeFileExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        if (dot <= 0 || dot < slash) {
            return name;
        }
        return name.substring(0, dot);
    }

    /**
     * The extension after the last dot, without the dot: "IMG_1.insp" gives "insp"; "" when there
     * is none.
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        if (dot < 0 || dot < slash || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Writes an RGB888 buffer (3 bytes per pixel, row by row) of the given size as an image file:
     * PNG when the path ends in .png, JPEG otherwise. Missing parent folders are created.
     *
     * @return whether the image was written
     */
    public static boolean saveRgbToFile(byte[] rgb888, int width, int height, String path) throws IOException {
        if (rgb888 == null || width <= 0 || height <= 0 || rgb888.length < 3 * width * height) {
            return false;
        }
        int[] colors = new int[width * height];
        for (int i = 0, j = 0; i < colors.length; i++, j += 3) {
            colors[i] = 0xff000000 | ((rgb888[j] & 0xff) << 16) | ((rgb888[j + 1] & 0xff) << 8) | (rgb888[j + 2] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 90, out);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * A new bitmap whose longer side is maxSize (aspect kept). Always a new bitmap, so the caller
     * may recycle the source.
     */
    public static Bitmap scaleImage(int maxSize, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = (float) maxSize / Math.max(w, h);
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true).copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * A size by size bitmap cut from the centre square of the source.
     */
    public static Bitmap scaleSquareImage(int size, Bitmap bitmap) {
        return ImageUtils.scaleSquareImage(size, size, bitmap);
    }

    /**
     * PNG bytes of the bitmap; recycles it when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        return ImageUtils.bmpToByteArray(bitmap, needRecycle);
    }

    static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
