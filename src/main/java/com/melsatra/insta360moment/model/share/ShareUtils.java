package com.melsatra.insta360moment.model.share;

import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.util.MD5Util;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * Rules shared by the share items, the targets and the share screen: what a share type makes of a
 * work, how a target takes it (as a file or as a link to the uploaded post), where exported files
 * go and what the targets accept.
 */
public class ShareUtils {

    /**
     * Where an exported file goes: DCIM/Camera (the phone's album), galleryProcessed (flat views
     * rendered from a panorama, on the chosen storage) or the app's export cache.
     */
    public enum ExportFolder {
        DCIM,
        NON360,
        CACHE
    }

    /**
     * How a target gets the work: RESOURCE hands it the file, LINK uploads the work to the
     * community server first and hands the target the post's page.
     */
    public enum ShareWay {
        LINK,
        RESOURCE
    }

    /**
     * What became of a share: a link or a file handed to the target, a file left for the user to
     * share from the target's app, a file saved to the album, or a post on the community.
     */
    public enum ShareResult {
        SHARE_LINK,
        SHARE_RESOURCE,
        LOCAL_SHARE_OPEN_APP,
        LOCAL_SAVE,
        COMMUNITY_POST
    }

    /**
     * Limits of the targets for one shared video: {max size in MB, max duration in ms}; targets
     * not named here take any size.
     */
    private static final String[] LIMIT_TARGETS = {"wechat", "weibo", "twitter", "snapchat", "veer", "community"};
    private static final int[][] LIMITS = {
            {25, 5 * 60 * 1000},
            {1024, 15 * 60 * 1000},
            {512, 140 * 1000},
            {100, 60 * 1000},
            {4096, 30 * 60 * 1000},
            {2048, 10 * 60 * 1000}
    };

    /**
     * The first item of that class in the list, or null.
     */
    public static <T extends ShareItem> T getShareItem(Class<T> clazz, List<ShareItem> shareItems) {
        if (shareItems == null) {
            return null;
        }
        for (ShareItem item : shareItems) {
            if (clazz.isInstance(item)) {
                return clazz.cast(item);
            }
        }
        return null;
    }

    public static boolean isOutputAsPano(ShareType shareType) {
        return shareType == ShareType.PANORAMA360;
    }

    /**
     * A template animation always makes a video; every other type keeps photos photos.
     */
    public static boolean isOutputAsPhoto(ShareType shareType, AirWork airWork) {
        return shareType != ShareType.TEMPLATE_ANIMATION && airWork.isPhoto();
    }

    public static boolean isInputAsPano(AirWork airWork) {
        return !airWork.isUnPanorama();
    }

    public static boolean isInputAsPhoto(AirWork airWork) {
        return airWork.isPhoto();
    }

    /**
     * A target that takes the output as a file gets it as a file; otherwise it gets a link, so
     * only LINK and RESOURCE come out. The community target never takes files: it always uploads.
     */
    public static ShareWay getShareWay(ShareTarget shareTarget, ShareType shareType, AirWork airWork) {
        if (shareTarget.isSupportResource(isOutputAsPhoto(shareType, airWork), isOutputAsPano(shareType))) {
            return ShareWay.RESOURCE;
        }
        return shareTarget.isSupportLink() ? ShareWay.LINK : ShareWay.RESOURCE;
    }

    /**
     * The export cache for this output kind, ending with "/":
     * &lt;internal root&gt;/Insta360Moment/export/{photo,video}/.
     */
    public static String getExportCachePath(ShareType shareType, AirWork airWork) {
        return SystemUtils.getInternalRootPath() + "/Insta360Moment/export/" + (isOutputAsPhoto(shareType, airWork) ? "photo/" : "video/");
    }

    /**
     * A cache name that stays the same for the same source and the same render settings, so an
     * export already in the cache is reused.
     */
    public static String getFileNameMd5(ShareType shareType, ShareItem shareItem, String fileKey) {
        StringBuilder sb = new StringBuilder();
        sb.append(fileKey).append('|').append(shareType).append('|').append(shareItem.getClass().getSimpleName())
                .append('|').append(shareItem.mType).append('|').append(shareItem.mWidth).append('x').append(shareItem.mHeight)
                .append('|').append(shareItem.mBitrate).append('|').append(shareItem.mFps).append('|').append(shareItem.mQuality)
                .append('|').append(shareItem.mFov).append('|').append(shareItem.mDistance).append('|').append(shareItem.mTemplateAnimationType)
                .append('|').append(shareItem.mUseSeamless)
                // Edits of the work (filter, beauty, fix, offset) are saved into its file; the
                // watermark is a setting.
                .append('|').append(new File(shareItem.mAirWork.getUrl()).lastModified())
                .append('|').append(isNeedWatermark(shareType, shareItem.mAirWork));
        if (shareItem.mExtraMatrix != null) {
            for (double v : shareItem.mExtraMatrix.getDoubleValues()) {
                sb.append(',').append(v);
            }
        }
        if (shareItem.mCropRect != null) {
            sb.append('|').append(shareItem.mCropRect.left).append(',').append(shareItem.mCropRect.top)
                    .append(',').append(shareItem.mCropRect.right).append(',').append(shareItem.mCropRect.bottom);
        }
        return MD5Util.getMD5String(sb.toString());
    }

    /**
     * A file name from the current time, e.g. "IMG_20240101_120000_123".
     */
    public static String getFileNameDateFormat() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date());
    }

    /**
     * Thumbnails are only needed for the community server.
     */
    public static boolean needExportThumb(boolean uploadToServer) {
        return uploadToServer;
    }

    /**
     * Whether a video of that size (MB) and duration (ms) is more than the target takes.
     */
    public static boolean isShareOverLimit(ShareTarget shareTarget, int sizeMB, int durationMs) {
        for (int i = 0; i < LIMIT_TARGETS.length; i++) {
            if (LIMIT_TARGETS[i].equals(shareTarget.getName())) {
                return sizeMB > LIMITS[i][0] || durationMs > LIMITS[i][1];
            }
        }
        return false;
    }

    /**
     * Rendered videos carry the logo watermark unless it is turned off in the settings.
     */
    public static boolean isNeedWatermark(ShareType shareType, AirWork airWork) {
        return !isOutputAsPhoto(shareType, airWork) && isInputAsPano(airWork)
                && SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    /**
     * The rotation that turns texture coordinates the way the model is turned: the inverse of the
     * model's orientation.
     */
    public static Matrix4 toUVMatrix(Quaternion quaternion) {
        return quaternion.clone().inverse().toRotationMatrix();
    }

    /**
     * Videos kept on the device are written as fragmented MP4, which stays playable if the export
     * stops early; files for the server are plain MP4.
     */
    public static boolean isNeedFragmentFormat(String path, boolean uploadToServer) {
        return !uploadToServer && SystemUtils.isMp4OrInsv(path);
    }
}
