/*
 * Represents a still image, identified by a path string, as a source whose bitmap and lens offset
 * are produced on demand. getBitmapByUrl picks a decoder from the path's prefix and keeps the
 * result in a soft-referenced cache. For http and https paths it downloads the image into
 * downloadedFile first. getTextureVO reads the offset once, from an offset already set or from the
 * image's embedded data, and hasOffset and getOffset both force that read before answering. Size,
 * projection and camera details all come from ARMetadtaUtils.
 */
package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.DownloadFileCache;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ImageSource extends Source<String> {

    /**
     * Local copy of a network image, filled by getBitmapByUrl; while it exists on disk, readOffset
     * reads the offset from it instead of from the URL path.
     */
    private File downloadedFile;

    /**
     * Holds the last decoded bitmap softly, so the garbage collector may clear it under memory
     * pressure and the next getBitmapByUrl decodes again.
     */
    private SoftReference<Bitmap> bitmapCache = null;

    public ImageSource(Context context, String filePath) {
        this.downloadedFile = null;
        path = filePath;
        this.context = context;
    }

    public ImageSource(File file) {
        this.downloadedFile = null;
        this.path = file.getAbsolutePath();
    }

    @Override
    public String getOffset() {
        hasOffset();//这里是为了防止getOffset在getTextureVO之前被调用的情况
        return super.getOffset();
    }

    @Override
    public FishEyeMode getTextureVO() {
        // The file is read only while textureVO is null, so later calls reuse the first result;
        // an offset set through updateOffset is used instead of the file's.
        // offsetFound becomes true only when the offset read produced a texture; the default
        // fallback leaves it untouched.
        if (textureVO == null) {
            // A null or empty offset field counts as unset, so the image's embedded offset is
            // read; readOffset returns null when nothing valid is found, and the default texture
            // is then used below.
            String offset = TextUtils.isEmpty(this.offset) ? readOffset(path) : this.offset;
            applyOffset(offset);
            Log.i("tttt", "offset:" + offset + " textureVo:" + textureVO);
            if (textureVO == null) {
                textureVO = getDefaultTextureVO();
            } else {
                offsetFound = true;
            }
        }
        return textureVO;
    }

    @Override
    public boolean hasOffset() {
        // Forces the lazy read so offsetFound is settled; after the first call it only reports the
        // stored flag.
        if (textureVO == null) {
            getTextureVO();
        }
        return offsetFound;
    }

    @Override
    public MODEL_TYPE getModelType() {
        int width = ARMetadtaUtils.getWidth(this);
        int height = ARMetadtaUtils.getHeight(this);
        // Spherical types need a non-empty projection type; the aspect ratio then picks the
        // layout, e.g. 6080x3040 gives 2.0 and SPHERICAL_MONO, 7680x1920 gives 4.0 and
        // SPHERICAL_LEFT_RIGHT, 3840x3840 gives 1.0 and SPHERICAL_TOP_BOTTOM.
        if (!TextUtils.isEmpty(getProjectionType())) {
            // The comparison is exact, so a ratio such as 1.99 falls through to NORMAL; a height
            // of 0 makes the quotient infinite or NaN, which matches none of the cases.
            if (width * 1.0f / height == 2) {
                return MODEL_TYPE.SPHERICAL_MONO;
            } else if (width * 1.0f / height == 4) {
                return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (width * 1.0f / height == 1) {
                return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return MODEL_TYPE.NORMAL;
    }

    /**
     * Returns a validated offset string or null: the embedded ARObject offset is tried first, then
     * the metadata read through a fresh source built by SourceFactory for the same path.
     */
    private String readOffset(String filePath) {
        String strOffset = null;

        //本地或网络下载来的内置读取offset
        Insta360Log.i("bitmap", "filePath:" + filePath);
        if (downloadedFile != null && downloadedFile.exists()) {
            ARObject arObject = ARObject.create(context, downloadedFile.getAbsolutePath());
            if (null != arObject) {
                strOffset = arObject.getOffset();
            }
            if (strOffset == null) {
                strOffset = ARMetadtaUtils.getOffset(SourceFactory.create(context, downloadedFile.getAbsolutePath()));
            }
        } else {
            ARObject arObject = ARObject.create(context, filePath);
            if (null != arObject) {
                strOffset = arObject.getOffset();
            }
            if (strOffset == null) {
                strOffset = ARMetadtaUtils.getOffset(SourceFactory.create(context, filePath));
            }
        }
        Insta360Log.i("bitmap", "strOffset:" + strOffset);
        //如果是Base64数据，这里就开始进行Base64解密。
        if (TextUtils.isEmpty(strOffset)) {
            Insta360Log.w("offset", "offset is null!!!!:" + filePath);
            strOffset = null;
        } else {
            // Base64 text is decoded before validation, so encoded and plain offsets go through
            // the same isOffsetData check; anything failing it becomes null.
            if (isBase64Data(strOffset)) {
                strOffset = new String(Base64.decode(strOffset, Base64.DEFAULT));
            }
            //判断一下offset数据是否是符合规范。
            if (!isOffsetData(strOffset)) {
                Insta360Log.w("offset", "不是offset数据:" + strOffset + " file:" + filePath);
                strOffset = null;
            }
        }
        return strOffset;
    }

    @Override
    public SOURCE_TYPE getType() {
        return SOURCE_TYPE.IMAGE;
    }

    /**
     * Makes up to three decode attempts; each OutOfMemoryError doubles inSampleSize before the
     * next one, so the attempts use sample sizes 1, 2 and 4. A missing file throws code 101, and a
     * decode that never yields a bitmap throws 102.
     */
    private Bitmap decodeLocalFile(File file) throws SourceException {
        if (file.exists()) {
            Bitmap newBitmap = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            int sampleSize = 1;
            opt.inSampleSize = sampleSize;
            for (int i = 1; i < 4; i++) {
                try {
                    newBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                } catch (OutOfMemoryError e) {
                    // The value set when i is 3 is never used, because the loop ends after that
                    // iteration.
                    sampleSize = (int) Math.pow(2, i);
                    opt.inSampleSize = sampleSize;
                }
                // A null result without an error keeps the sample size, so the next iteration
                // repeats the same decode.
                if (newBitmap != null) {
                    Insta360Log.i("xym", "getBitmapByLocalFile MB:" + (newBitmap.getByteCount() / 1024 / 1024) + " W:" + newBitmap.getWidth() + " H:" + newBitmap.getHeight());
                    break;
                }
            }
            if (newBitmap == null) {
                throw new SourceException(102, this);
            }
            return newBitmap;
        } else {
            throw new SourceException(101, this);
        }
    }

    private Bitmap decodeResource(Context context) throws SourceException {
        Bitmap newBitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        int sampleSize = 1;
        opt.inSampleSize = sampleSize;
        for (int i = 1; i < 4; i++) {
            try {
                // A new stream is opened for each attempt because decodeStream consumes it;
                // try-with-resources closes it even when decoding fails.
                try (InputStream inputStream = context.getResources().openRawResource(Integer.parseInt(path.replace(SourceFactory.RESOURCE_PREFIX, "")))) {
                    newBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                }
            } catch (OutOfMemoryError e) {
                sampleSize = (int) Math.pow(2, i);
                opt.inSampleSize = sampleSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (newBitmap != null) {
                Insta360Log.i("xym", "getBitmapByResource MB:" + (newBitmap.getByteCount() / 1024 / 1024) + " W:" + newBitmap.getWidth() + " H:" + newBitmap.getHeight());
                break;
            }
        }
        if (newBitmap == null) {
            throw new SourceException(102, this);
        }
        return newBitmap;
    }

    /**
     * Same retry scheme as decodeResource, opening the asset named by the text after ASSET_PREFIX;
     * an IOException such as a missing asset is printed and ends in code 102.
     */
    private Bitmap decodeAsset(Context context) throws SourceException {
        Bitmap newBitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        int sampleSize = 1;
        opt.inSampleSize = sampleSize;
        for (int i = 1; i < 4; i++) {
            try {
                try (InputStream inputStream = context.getAssets().open(path.replace(SourceFactory.ASSET_PREFIX, ""))) {
                    newBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
                }
            } catch (OutOfMemoryError e) {
                sampleSize = (int) Math.pow(2, i);
                opt.inSampleSize = sampleSize;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (newBitmap != null) {
                Insta360Log.i("xym", "getBitmapFromAsset MB:" + (newBitmap.getByteCount() / 1024 / 1024) + " W:" + newBitmap.getWidth() + " H:" + newBitmap.getHeight());
                break;
            }
        }
        if (newBitmap == null) {
            throw new SourceException(102, this);
        }
        return newBitmap;
    }

    private Bitmap decodeMediaUri(Context context) throws SourceException {
        Bitmap newBitmap = null;
        try {
            newBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(path));
            if (newBitmap == null) {
                throw new SourceException(102, this);
            }
        } catch (SourceException e) {
            throw e;
        } catch (Exception e) {
            Insta360Log.e("[Android]", e.getMessage());
            e.printStackTrace();
            throw new SourceException(101, this);
        }
        return newBitmap;
    }

    /**
     * Returns the cached bitmap while it is still alive; otherwise it chooses a decoder by path
     * prefix, caches the result softly and returns it. Errors surface as SourceException: 101 or
     * 102 from the decoders, 102 for a failed download and 103 for an unrecognised path.
     */
    public Bitmap getBitmapByUrl(Context context) throws SourceException {
        Bitmap newBitmap = getBitmapRef();
        if (newBitmap == null) {
            //先检查图片本地路径
            if (path.toLowerCase().startsWith("/")) {
                Insta360Log.i("bitmap", "getBitmapByLocalFile");
                newBitmap = decodeLocalFile(new File(path));
                Insta360Log.i("bitmap", "bitmap:" + newBitmap.getWidth() + " " + newBitmap.getHeight());
            } else if (path.toLowerCase().startsWith("file://")) {
                Insta360Log.i("bitmap", "getBitmapFromUri");
                newBitmap = decodeMediaUri(context);
                Insta360Log.i("bitmap", "bitmap:" + newBitmap.getWidth() + " " + newBitmap.getHeight());
            } else if (path.startsWith(SourceFactory.RESOURCE_PREFIX)) {
                Insta360Log.i("bitmap", "getBitmapFromResource");
                newBitmap = decodeResource(context);
                Insta360Log.i("bitmap", "bitmap:" + newBitmap.getWidth() + " " + newBitmap.getHeight());
            } else if (path.startsWith(SourceFactory.ASSET_PREFIX)) {
                Insta360Log.i("bitmap", "getBitmapFromAsset");
                newBitmap = decodeAsset(context);
                Insta360Log.i("bitmap", "bitmap:" + newBitmap.getWidth() + " " + newBitmap.getHeight());
            }else if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
                Insta360Log.i("bitmap", "getBitmapByNetwork");
                // The download runs synchronously on the calling thread and is skipped while an
                // earlier download still exists on disk; the same file then feeds readOffset.
                if (downloadedFile == null || !downloadedFile.exists()) {
                    Insta360Log.i("download", "downloadFileOnGLThread...................." + Thread.currentThread().getName());
                    downloadedFile = DownloadFileCache.getInstance().download(context, path);
                }
                if (downloadedFile != null && downloadedFile.exists()) {
                    Insta360Log.i("bitmap", "downloadFileFromNetwork succeed");
                    newBitmap = decodeLocalFile(downloadedFile);
                    Insta360Log.i("bitmap", "bitmap:" + newBitmap.getWidth() + " " + newBitmap.getHeight());
                } else {
                    throw new SourceException(102, this);
                }
            } else {
                throw new SourceException(103, this);
            }
            if(newBitmap != null) bitmapCache = new SoftReference<>(newBitmap);
        }
        return newBitmap;
    }

    /**
     * Yields the cached bitmap only if the soft reference has not been cleared and the bitmap has
     * not been recycled; otherwise null, which makes getBitmapByUrl decode again.
     */
    public Bitmap getBitmapRef() {
        if(bitmapCache != null && bitmapCache.get() != null && bitmapCache.get().isRecycled() == false){
            return bitmapCache.get();
        }
        return null;
    }

    /**
     * For any path that needs no download, or when downloadedFile is already set, the callback
     * runs at once. For an http or https path without one, the download and the callback are
     * handed to DownloadFileCache.
     */
    public void checkLocalFile(Context context, ACallback callback) {
        if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://")) {
            if (downloadedFile == null) {
                DownloadFileCache.getInstance().downloadAndCallback(context, path, callback);
            } else if (callback != null) {
                callback.callback();
            }
        } else if (callback != null) {
            callback.callback();
        }
    }

    @Override
    public String getComment() {
        return ARMetadtaUtils.getComment(this);
    }

    public String getMake() {
        return ARMetadtaUtils.getMake(this);
    }

    public String getModel() {
        return ARMetadtaUtils.getModel(this);
    }

    public String getCreateTime() {
        return ARMetadtaUtils.getCreateTime(this);
    }

    @Override
    public int getWidth() {
        return ARMetadtaUtils.getWidth(this);
    }

    @Override
    public int getHeight() {
        return ARMetadtaUtils.getHeight(this);
    }

    @Override
    public String getProjectionType() {
        return ARMetadtaUtils.getProjectionType(this);
    }

    @Override
    public String getStereoType() {
        return ARMetadtaUtils.getStereoType(this);
    }
}
