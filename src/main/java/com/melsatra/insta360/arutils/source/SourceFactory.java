/*
 * Builds ISource objects from path strings, Uris, files, raw resource ids, asset names, bitmaps
 * and GL textures. Every path-based overload ends in createInternal, which uses the given
 * SOURCE_TYPE or, when it is null, infers one from the path's scheme and extension. A non-empty
 * offset is then pushed in through updateOffset. Resource ids and asset names are turned into
 * RESOURCE_PREFIX and ASSET_PREFIX paths that ImageSource recognises when decoding.
 */
package com.melsatra.insta360.arutils.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class SourceFactory {
    /**
     * Path markers for raw resources and assets; detectSourceType and ImageSource both match them
     * case-sensitively.
     */
    public static final String RESOURCE_PREFIX = "Resources://";
    public static final String ASSET_PREFIX = "Assets://";

    /**
     * @param path 可能是视频的网络数据, http:// ,视频的本地数据 : /android/data/app/xxxx/.insv, 或者是图片的网络数据http://,图片的本地数据:/android/data/app/xxxx.insp
     */
    public static ISource create(Context context, String path) {
        return create(context, path, (String) null, (SOURCE_TYPE) null);
    }

    public static ISource createSourceFromTexture(int textureID, int textureTarget) {
        return new TextureSource(textureID, textureTarget);
    }

    /**
     * @param type 资源类型, 可指定, 可不指定--判断资源路径
     */
    public static ISource create(Context context, String path, SOURCE_TYPE type) {
        return create(context, path, (String) null, type);
    }

    /**
     * @param path 可能是视频的网络数据, http:// ,视频的本地数据 : /android/data/app/xxxx/.insv, 或者是图片的网络数据http://,图片的本地数据:/android/data/app/xxxx.insp
     * @param offset 如果不指定offest,ARUtils会对本地数据进行EXIF或者XMP读取
     */
    public static ISource create(Context context, String path, String offset) {
        return create(context, path, offset, (SOURCE_TYPE) null);
    }

    /**
     * @param type 资源类型, 可指定, 可不指定-判断资源路径
     * @param offset 如果不指定offest,ARUtils会对本地数据进行EXIF或者XMP读取
     */
    public static ISource create(Context context, String path, String offset, SOURCE_TYPE type) {
        // createInternal returns null when the type is UNKNOWN; callers must handle a null source.
        ISource source = createInternal(type, context, path);
        // Null or empty offsets are skipped, so the source is left to find one in the media
        // itself.
        if (source != null && !TextUtils.isEmpty(offset)) {
            source.updateOffset(offset);
        }
        return source;
    }

    /**
     * @param path 可能是视频的网络数据, http:// ,视频的本地数据 : /android/data/app/xxxx/.insv, 或者是图片的网络数据http://,图片的本地数据:/android/data/app/xxxx.insp
     */
    public static ISource create(Context context, Uri path) {
        return create(context, path, (String) null, (SOURCE_TYPE) null);
    }

    /**
     * @param path 可能是视频的网络数据, http:// ,视频的本地数据 : /android/data/app/xxxx/.insv, 或者是图片的网络数据http://,图片的本地数据:/android/data/app/xxxx.insp
     * @param type 资源类型, 可指定, 可不指定-判断资源路径
     */
    public static ISource create(Context context, Uri path, SOURCE_TYPE type) {
        return create(context, path, (String) null, type);
    }

    /**
     * @param path 可能是视频的网络数据, http:// ,视频的本地数据 : /android/data/app/xxxx/.insv, 或者是图片的网络数据http://,图片的本地数据:/android/data/app/xxxx.insp
     * @param offset 如果不指定offest,ARUtils会对本地数据进行EXIF或者XMP读取
     * @param type 资源类型, 可指定, 可不指定-判断资源路径
     */
    public static ISource create(Context context, Uri path, String offset, SOURCE_TYPE type) {
        ISource source = createInternal(type, context, path.toString());
        if (source != null && !TextUtils.isEmpty(offset)) {
            source.updateOffset(offset);
        }
        return source;
    }

    /**
     * @param resId 本地raw文件的id
     * @param type 资源类型, 不可不指定
     */
    public static ISource createSourceFromResource(int resId, SOURCE_TYPE type) {
        return createSourceFromResource(resId, (String) null, type);
    }

    /**
     * @param resId 本地raw文件的id
     * @param type 资源类型, 不可不指定
     * @param offset 偏移数据
     */
    public static ISource createSourceFromResource(int resId, String offset, SOURCE_TYPE type) {
        ISource source = createInternal(type, null, RESOURCE_PREFIX + resId);
        if (source != null && !TextUtils.isEmpty(offset)) {
            source.updateOffset(offset);
        }
        return source;
    }

    /**
     * @param file 本地文件
     *
     */
    public static ISource createSourceFromFile(File file) {
        return createSourceFromFile(file, (SOURCE_TYPE) null);
    }

    /**
     * @param file 本地文件
     * @param type 资源类型, 可指定, 可不指定--判断资源路径
     */
    public static ISource createSourceFromFile(File file, SOURCE_TYPE type) {
        return createSourceFromFile(file, (String) null, type);
    }

    /**
     * @param file 本地文件
     * @param type 资源类型, 可指定, 可不指定-判断资源路径
     * @param offset 偏移数据
     */
    public static ISource createSourceFromFile(File file, String offset, SOURCE_TYPE type) {
        // Files carry no Context, and an absolute path starts with "/", so type detection relies
        // on the file extension.
        return create((Context) null, file.getAbsolutePath(), offset, type);
    }

    public static ISource createSourceFromAsset(String assetName) {
        return createSourceFromAsset(assetName, (SOURCE_TYPE) null);
    }

    public static ISource createSourceFromAsset(String assetName, SOURCE_TYPE type) {
        return createSourceFromAsset(assetName, (String) null, type);
    }

    public static ISource createSourceFromAsset(String assetName, String offset, SOURCE_TYPE type) {
        ISource source = createInternal(type, null, ASSET_PREFIX + assetName);
        if (source != null && !TextUtils.isEmpty(offset)) {
            source.updateOffset(offset);
        }
        return source;
    }

    public static ISource create(Bitmap bitmap) {
        return create(bitmap, (String) null);
    }

    public static ISource create(Bitmap bitmap, String offset) {
        return new BitmapSource(bitmap, offset);
    }

    /**
     * A null type is replaced by the detected one; UNKNOWN matches no case and leaves the result
     * null. LIVE_STREAM uses the VideoSource constructor that starts no live check.
     */
    private static ISource createInternal(SOURCE_TYPE type, Context context, String path) {
        if (type == null) {
            type = detectSourceType(path);
        }

        Source<String> source = null;
        switch (type) {
            case IMAGE:
                source = new ImageSource(context, path);
                break;
            case VIDEO:
                source = new VideoSource(context, path);
                break;
            case LIVE_STREAM:
                source = new VideoSource(path, SOURCE_TYPE.LIVE_STREAM);
                break;
        }

        return source;
    }

    /**
     * 自动探测资源地址
     */
    private static SOURCE_TYPE detectSourceType(String path) {
        SOURCE_TYPE type = SOURCE_TYPE.UNKNOWN;

        if (path == null || path.length() == 0) {
            return type;
        }

        String pathTemp = path.toLowerCase();
        if (pathTemp.startsWith("/") || pathTemp.startsWith("file://")) {
            // 本地文件
            type = detectTypeByExtension(pathTemp);
        } else if (pathTemp.startsWith("rtmp://") || pathTemp.startsWith("rtsp://")) {
            // 直播流
            type = SOURCE_TYPE.LIVE_STREAM;
        } else if (pathTemp.startsWith("http://") || pathTemp.startsWith("https://")) {
            type = detectTypeByContains(pathTemp);
        } else if (pathTemp.startsWith("content://")) {
            // Android content://
            type = detectTypeByContains(pathTemp);
        } else if (pathTemp.startsWith("usb://")) {
            // USB
            type = detectTypeByExtension(pathTemp);
        } else if (path.startsWith(ASSET_PREFIX)) {
            // Asset
            type = detectTypeByExtension(pathTemp);
        } else if (path.startsWith(RESOURCE_PREFIX)) {
            // Resource
            type = detectTypeByExtension(pathTemp);
        }

        return type;
    }

    private static SOURCE_TYPE detectTypeByExtension(String path) {
        SOURCE_TYPE type = SOURCE_TYPE.UNKNOWN;
        // Image extensions are tested before video ones, and .m3u8 also counts as VIDEO; anything
        // else stays UNKNOWN.
        if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".insp")) {
            type = SOURCE_TYPE.IMAGE;
        } else if (path.endsWith(".mp4") || path.endsWith(".insv")) {
            type = SOURCE_TYPE.VIDEO;
        } else if (path.endsWith(".m3u8")) {// 点播. 直播源使用  VideoSource
            type = SOURCE_TYPE.VIDEO;
        }
        return type;
    }

    private static SOURCE_TYPE detectTypeByContains(String path) {
        SOURCE_TYPE type = SOURCE_TYPE.UNKNOWN;
        // Because image extensions are checked first, a URL containing both, like a.jpg/b.mp4, is
        // taken as IMAGE. An http URL ending in .m3u8 becomes VIDEO here, and its VideoSource may
        // later switch itself to LIVE_STREAM after fetching the playlist.
        if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png") || path.contains(".insp")) {
            type = SOURCE_TYPE.IMAGE;
        } else if (path.contains(".mp4") || path.contains(".insv")) {
            type = SOURCE_TYPE.VIDEO;
        } else if (path.contains(".m3u8")) {// 点播. 直播源使用  VideoSource
            type = SOURCE_TYPE.VIDEO;
        }
        return type;
    }
}
