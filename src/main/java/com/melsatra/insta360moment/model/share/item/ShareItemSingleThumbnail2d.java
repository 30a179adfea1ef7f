/*
 * Describes a square thumbnail that is cut from the center of the full-size frame used by the
 * original share item. The constructor first finds the ShareItemSingleOriginal entry already in
 * shareParams.mShareItems. It then picks the crop size, field of view, distance, view matrix and
 * type code from the upload flag and from the input and output kinds. After that it fills the
 * export, upload and metadata fields. The crop rect depends on the original item's size, so that
 * item must be built and listed before this one.
 */
package com.melsatra.insta360moment.model.share.item;

import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360moment.model.manager.ExportParams;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.TemplateAnimation;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.util.SystemUtils;

public class ShareItemSingleThumbnail2d extends ShareItem {

    public ShareItemSingleThumbnail2d(ShareTarget target, ShareType shareType, ShareParams shareParams) {
        // The result is dereferenced below with no null check, so a ShareItemSingleOriginal must
        // already be in mShareItems.
        ShareItem original = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // 不同场景需要导出，采样率，kishifov会各不相同
        int height = 0, width = 0;
        // With upload off, no branch runs. Width and height stay 0, and fov, distance, matrix and
        // type keep whatever ShareItem leaves in them.
        if (shareParams.mUploadToInstaServer) {
            // The first branch covers flat video output and the second covers flat photo output.
            // Panoramic output falls through both, so the crop size stays 0.
            if ((ShareUtils.isOutputAsPano(shareType) == false && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == false)) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                        // 输入全景照片, 输出非全景视频
                        height = 512;
                        width = 512;
                        mQuality = 100;
                        // Only the first animation state of the template is used, as the starting
                        // view. Its x and y angles in degrees become radians, then a quaternion,
                        // then a matrix through toUVMatrix. This is the only case here that uses
                        // type 110.
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        mExtraMatrix = ShareUtils.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0));
                        mType = 110;
                    } else {
                        // 输入全景视频, 输出非全景视频
                        height = 512;
                        width = 512;
                        mQuality = 100;
                        // Reuses the view that the caller passed in shareParams, so the thumbnail
                        // matches the chosen fov, distance and rotation.
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mType = 100;
                    }
                } else if (ShareUtils.isInputAsPano(shareParams.mAirWork) == false && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == false) {
                    // 输入普通视频
                    height = 512;
                    width = 512;
                    mQuality = 100;
                    // A fov and distance of -1 with a null matrix go with flat input, where no
                    // panoramic projection settings are given.
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mType = 100;
                }
            } else if (ShareUtils.isOutputAsPano(shareType) == false && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == true) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入全景照片，输出非全景照片
                    height = 512;
                    width = 512;
                    mQuality = 100;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                    mType = 100;
                } else if (ShareUtils.isInputAsPano(shareParams.mAirWork) == false && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入普通照片，输出普通照片
                    height = 512;
                    width = 512;
                    mQuality = 100;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mType = 100;

                }

            }
        }

        // The frame takes the original item's full size, and the crop picks a centered width by
        // height window from it. Example: 3040x1520 with a 512 crop gives left (3040-512)/2 =
        // 1264, right 1776, top 504 and bottom 1016. Integer division rounds odd gaps down. When
        // width stays 0, left equals right at the center.
        mHeight = original.mHeight;
        mWidth = original.mWidth;
        // The cast drops any fractional part of the duration.
        mDuration = (int) shareParams.mAirWork.getDuration();
        mCropRect = new CropRect();
        mCropRect.left = (mWidth - width) / 2;
        mCropRect.right = mCropRect.left + width;
        mCropRect.top = (mHeight - height) / 2;
        mCropRect.bottom = mCropRect.top + height;

        mAirWork = shareParams.mAirWork;
        mTemplateAnimationType = null;

        mUseSeamless = shareParams.mUseSeamless;

        mGpsInfo = shareParams.mAirWork.getGps();
        mCaptureTime = shareParams.mAirWork.getCreateTime();
        mEstimatedSize = 3 * 1024 * 1024;
        String local_prefix = ShareUtils.getExportCachePath(shareType, shareParams.mAirWork);
        // The path is the export cache prefix plus the thumbnail_normal folder. The file name
        // comes from getFileNameMd5, which receives this item after its size, crop, type and
        // matrix fields are set and before the export and upload flags below are set.
        mTargetPath = local_prefix + "thumbnail_normal/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getUrl())) + ".jpg";
        // The item starts unexported, with the upload offset at 0, and is uploaded only when the
        // upload flag is on.
        needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mIsExportFinish = false;
        needUpload = shareParams.mUploadToInstaServer;
        mUploadNextPosition = 0;
        // ShareType.NORMAL maps to UNPANO, and every other share type maps to PANO.
        mExportType = shareType == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = shareParams.mAirWork.getGps();
        mModel = "OneAndroid.Thumb2d.Photo";
    }

}
