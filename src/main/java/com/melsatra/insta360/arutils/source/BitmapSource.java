package com.melsatra.insta360.arutils.source;

import android.graphics.Bitmap;

/**
 * A picture already decoded in memory, with the lens offset the caller knows for it.
 */
public class BitmapSource extends Source<String> {

    private final Bitmap bitmap;

    public BitmapSource(Bitmap bitmap, String offset) {
        this.bitmap = bitmap;
        this.offset = offset;
        this.path = "bitmap://" + System.identityHashCode(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }

    @Override
    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }
}
