// Stand-in for the vendor's image cache module (imagecache, not served by any registry): a
// memory LRU of decoded bitmaps plus a folder of JPEG copies, keyed by ImageFetcher.getFileKey.
package com.melsatra.insta360.imagecache.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;
    private volatile File mDiskCacheDir;

    ImageCache() {
        // An eighth of the heap, counted in bytes.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    void setDiskCacheDir(File dir) {
        if (mDiskCacheDir == null) {
            dir.mkdirs();
            mDiskCacheDir = dir;
        }
    }

    Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryCache.put(key, bitmap);
        File file = getFileFromDiskCache(key);
        if (file != null && !file.exists()) {
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    public void clearMemoryCacheByKey(String key) {
        if (key != null) {
            mMemoryCache.remove(key);
        }
    }

    /**
     * The file a key is (or would be) stored in; null while no disk cache folder is known yet.
     */
    public File getFileFromDiskCache(String key) {
        File dir = mDiskCacheDir;
        return dir == null || key == null ? null : new File(dir, key + ".jpg");
    }
}
