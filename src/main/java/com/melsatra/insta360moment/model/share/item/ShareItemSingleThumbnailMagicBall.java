/*
 * Describes a 512x512 thumbnail rendered with a fixed fov of 100 and a distance of 1044. It
 * carries type 103 and is stored under thumbnail_magic_ball. Size, quality, view and matrix are
 * set only when uploading is on and the input is panoramic, in the same branch layout as the
 * little-star item. The matrix is set only inside those branches, so with upload off or flat input
 * it keeps ShareItem's default. After the branches, the constructor fills the path, export, upload
 * and metadata fields.
 */
package com.melsatra.insta360moment.model.share.item;

import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360moment.model.manager.ExportParams;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.util.SystemUtils;

public class ShareItemSingleThumbnailMagicBall extends ShareItem {

    public ShareItemSingleThumbnailMagicBall(ShareTarget target, ShareType shareType, ShareParams shareParams) {
        // 不同场景需要导出，采样率，kishifov会各不相同
        if (shareParams.mUploadToInstaServer) {
            // Output kind is tested first, then input kind. Each output case accepts only the
            // panoramic inputs listed inside it, and any other combination sets nothing.
            if (ShareUtils.isOutputAsPano(shareType) == true && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == true) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入全景照片, 输出全景照片
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    // All four panoramic cases use the same fixed fov and distance, not the
                    // caller's view from shareParams.
                    mFov = 100;
                    mDistance = 1044;
                    // There is no later reassignment, so the matrix stays unset whenever no branch
                    // matches.
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareUtils.isOutputAsPano(shareType) == true && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == false) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == false) {
                    // 输入全景视频, 输出全景视频
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = 100;
                    mDistance = 1044;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareUtils.isOutputAsPano(shareType) == false && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == false) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                        // 输入全景照片, 输出非全景视频
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 100;
                        mDistance = 1044;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    } else {
                        // 输入全景视频, 输出非全景视频
                        mHeight = 512;
                        mWidth = 512;
                        mQuality = 100;
                        mFov = 100;
                        mDistance = 1044;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (ShareUtils.isInputAsPano(shareParams.mAirWork) == false && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入普通照片，输出普通视频
                }
            } else if (ShareUtils.isOutputAsPano(shareType) == false && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == true) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入全景照片，输出非全景照片
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = 100;
                    mDistance = 1044;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (ShareUtils.isInputAsPano(shareParams.mAirWork) == false && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入普通照片，输出普通照片
                }

            }
        }

        mAirWork = shareParams.mAirWork;
        // Type 103 is set on every path, before the file name that reads this item is computed.
        mType = 103;
        mTemplateAnimationType = null;

        mUseSeamless = shareParams.mUseSeamless;

        mGpsInfo = shareParams.mAirWork.getGps();
        mCaptureTime = shareParams.mAirWork.getCreateTime();
        // 3 * 1024 * 1024 = 3145728 bytes.
        mEstimatedSize = 3 * 1024 * 1024;

        String local_prefix = ShareUtils.getExportCachePath(shareType, shareParams.mAirWork);
        // The thumbnail_magic_ball folder separates these files within the export cache prefix,
        // and the name is keyed by the file key of the work's URL.
        mTargetPath = local_prefix + "thumbnail_magic_ball/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getUrl())) + ".jpg";
        // The item starts unexported, with upload offset 0. Export depends on needExportThumb, and
        // upload follows the flag directly.
        needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mIsExportFinish = false;
        needUpload = shareParams.mUploadToInstaServer;
        mUploadNextPosition = 0;
        // NORMAL gives UNPANO, and any other share type gives PANO.
        mExportType = shareType == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = shareParams.mAirWork.getGps();
        mModel = "OneAndroid.ThumbMagicBall.Photo";
    }

}
