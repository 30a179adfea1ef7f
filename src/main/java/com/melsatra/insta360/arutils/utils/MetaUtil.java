package com.melsatra.insta360.arutils.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;

/**
 * Each call creates an ARObject and may parse metadata synchronously, on any thread.
 */
public class MetaUtil {

    /**
     * @param filePath 本地路径
     * @see #is120fpsVideo(Context, String)
     * @deprecated {@link #is120fpsVideo(Context, String)}
     */
    @Deprecated
    public static boolean is120fpsVideo(String filePath) {
        return is120fpsVideo(null, filePath);
    }

    /**
     * @param filePath 本地路径 或 HttpInstaObjectURL
     */
    public static boolean is120fpsVideo(Context context, String filePath) {
        boolean res = false;
        ARObject arObject = ARObject.create(context, filePath);
        if (arObject != null && !arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        // Only files from this camera can count as 120 fps; any other file returns false whatever
        // its frame rate.
        if (isOneCameraObject(arObject)) {
            // 优先通过 metadata 判断帧率
            int frameRate = arObject.getFrameRate();
            // A frame rate of 0 means metadata has none. Non-video sources then return false.
            if (frameRate == 0) {
                // metadata 没有帧率, 则通过视频计算
                ISource source = SourceFactory.create(context, filePath);
                if (source == null || source.getType() != SOURCE_TYPE.VIDEO) {
                    return res;
                }
                frameRate = (int) Math.round(((VideoSource) source).getFps());
            }
            // Example: 119.88 fps rounds to 120, which is above 100, so this returns true.
            res = frameRate > 100;
        }
        return res;
    }

    /**
     * @param filePath 本地路径
     * @see #is60fpsVideo(Context, String)
     * @deprecated {@link #is60fpsVideo(Context, String)}
     */
    @Deprecated
    public static boolean is60fpsVideo(String filePath) {
        return is60fpsVideo(null, filePath);
    }

    /**
     * @param filePath 本地路径 或 HttpInstaObjectURL
     */
    public static boolean is60fpsVideo(Context context, String filePath) {
        boolean res = false;
        ARObject arObject = ARObject.create(context, filePath);
        if (arObject != null && !arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        // 优先通过 metadata 判断帧率
        int frameRate = arObject != null ? arObject.getFrameRate() : 0;
        if (frameRate == 0) {
            // metadata 没有帧率, 则通过视频计算
            ISource source = SourceFactory.create(context, filePath);
            if (source == null || source.getType() != SOURCE_TYPE.VIDEO) {
                return res;
            }
            frameRate = (int) Math.round(((VideoSource) source).getFps());
        }
        // Example: 59.94 rounds to 60, which is true; 50 is false. Unlike is120fpsVideo, this
        // check does not depend on the camera type.
        res = frameRate > 55 && frameRate < 65;
        return res;
    }

    /**
     * @param filePath 本地路径
     * @see #isVideoOfOne(Context, String)
     * @deprecated {@link #isVideoOfOne(Context, String)}
     */
    @Deprecated
    public static boolean isVideoOfOne(String filePath) {
        return isVideoOfOne(null, filePath);
    }

    /**
     * @param filePath 本地路径 或 HttpInstaObjectURL
     */
    public static boolean isVideoOfOne(Context context, String filePath) {
        ARObject arObject = ARObject.create(context, filePath);
        if (arObject != null && !arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
        return isOneCameraObject(arObject);
    }

    private static boolean isOneCameraObject(ARObject object) {
        // A missing file (null object) or a null camera type does not match.
        return object != null && TextUtils.equals(object.getCameraType(), "Insta360 ONE");
    }

}
