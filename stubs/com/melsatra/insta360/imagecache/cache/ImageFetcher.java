// Stand-in for the vendor's image cache module (imagecache, not served by any registry): loads a
// work's thumbnail or image file into an ImageView by plain decoding (scaled down to the size
// set last), through a memory and a disk cache. Before decoding it hands the caller's callback,
// if one is set for the path, the render Request the real module would build.
package com.melsatra.insta360.imagecache.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.melsatra.insta360.export.services.Request;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFetcher {

    /** Request type of a panorama photo. */
    private static final int REQUEST_TYPE_PHOTO_PANO = 100;

    public interface OnEnqueueRequestCallback {
        void request(Request request);
    }

    private static ImageFetcher sInstance;

    private final ImageCache mImageCache = new ImageCache();
    private final Map<String, OnEnqueueRequestCallback> mCallbacks = new ConcurrentHashMap<>();
    private volatile int mImageWidth = 1024;
    private volatile int mImageHeight = 512;

    private ImageFetcher() {
    }

    public static synchronized ImageFetcher getInstance() {
        if (sInstance == null) {
            sInstance = new ImageFetcher();
        }
        return sInstance;
    }

    public void setImageSize(int width, int height) {
        if (width > 0 && height > 0) {
            mImageWidth = width;
            mImageHeight = height;
        }
    }

    /**
     * A null callback removes the one set for the path.
     */
    public void setOnEnqueueRequestCallback(String path, OnEnqueueRequestCallback callback) {
        if (path == null) {
            return;
        }
        if (callback == null) {
            mCallbacks.remove(path);
        } else {
            mCallbacks.put(path, callback);
        }
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Hex MD5 of the path; the same path always gives the same key.
     */
    public String getFileKey(String path) {
        if (path == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(path.hashCode());
        }
    }

    /**
     * Shows the image at path in the view: from memory, else from the disk cache, else decoded
     * from the file. A file that cannot be decoded leaves the view empty.
     */
    public void loadImage(String path, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        mImageCache.setDiskCacheDir(new File(imageView.getContext().getApplicationContext().getCacheDir(), "imagecache"));
        if (path == null) {
            imageView.setImageDrawable(null);
            return;
        }
        String key = getFileKey(path);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
        if (bitmap == null) {
            OnEnqueueRequestCallback callback = mCallbacks.get(path);
            if (callback != null) {
                Request request = new Request(REQUEST_TYPE_PHOTO_PANO);
                request.setInput(path);
                request.setWidth(mImageWidth);
                request.setHeight(mImageHeight);
                callback.request(request);
            }
            File cached = mImageCache.getFileFromDiskCache(key);
            if (cached != null && cached.exists()) {
                bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
            }
            if (bitmap == null) {
                bitmap = decodeScaled(path, mImageWidth, mImageHeight);
                mImageCache.addBitmapToCache(key, bitmap);
            } else {
                mImageCache.addBitmapToCache(key, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    private static Bitmap decodeScaled(String path, int reqWidth, int reqHeight) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
