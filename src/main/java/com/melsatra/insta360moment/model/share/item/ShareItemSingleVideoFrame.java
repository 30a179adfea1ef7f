/*
 * Describes a single JPEG frame export whose size and view depend on the upload flag and on the
 * input and output kinds. Panoramic video to panoramic output uses a 2:1 frame 1080 high.
 * Panoramic input to flat video output uses 1080 high with the width from the requested ratio.
 * Flat photo input uses 720 high scaled by the source aspect. Quality 100 and type 100 are set
 * after the branches, so they hold on every path. The duration, path, export and upload flags
 * follow.
 */
package com.melsatra.insta360moment.model.share.item;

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

public class ShareItemSingleVideoFrame extends ShareItem {

    public ShareItemSingleVideoFrame(ShareTarget target, ShareType shareType, ShareParams shareParams) {

        // 不同场景需要导出，采样率，kishifov会各不相同
        if (shareParams.mUploadToInstaServer) {
            if (ShareUtils.isOutputAsPano(shareType) == true && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == false) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == false) {
                    // 输入全景视频, 输出全景视频
                    mHeight = 1080;
                    // 1080 * 2 gives a 2160x1080 frame.
                    mWidth = mHeight * 2;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareUtils.isOutputAsPano(shareType) == false && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork) == false) {
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) == true) {
                    if (ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                        // 输入全景照片, 输出非全景视频
                        mHeight = 1080;
                        // Multiplying before dividing keeps integer precision: a 16:9 ratio gives
                        // 1080*16/9 = 1920, and 4:3 gives 1440. mRatioHeight must be nonzero.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        // The first state of the template animation gives the starting view. Here
                        // its angles become a plain rotation matrix through toRotationMatrix, not
                        // a UV matrix.
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        mExtraMatrix = QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0).toRotationMatrix();
                    } else {
                        // 输入全景视频, 输出非全景视频
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (ShareUtils.isInputAsPano(shareParams.mAirWork) == false && ShareUtils.isInputAsPhoto(shareParams.mAirWork) == true) {
                    // 输入普通照片
                    mHeight = 720;
                    // The source's own aspect sets the width: a 4000x3000 photo gives
                    // 720*4000/3000 = 960.
                    mWidth = mHeight * shareParams.mAirWork.getWidth() / shareParams.mAirWork.getHeight();
                    // Flat photo input has no projection, so fov and distance are -1 and the
                    // matrix is null.
                    mFov = -1;
                    mDistance = -1;
                    mExtraMatrix = null;
                    // The same value is assigned again after the branches, so every path ends with
                    // type 100.
                    mType = 100;
                }
            }
        }

        mAirWork = shareParams.mAirWork;
        // The cast drops any fractional part of the duration.
        mDuration = (int) shareParams.mAirWork.getDuration();

        mQuality = 100;
        mType = 100;
        mTemplateAnimationType = null;

        mUseSeamless = shareParams.mUseSeamless;

        mGpsInfo = shareParams.mAirWork.getGps();
        mCaptureTime = shareParams.mAirWork.getCreateTime();
        // 3 * 1024 * 1024 = 3145728 bytes.
        mEstimatedSize = 3 * 1024 * 1024;
        String local_prefix = ShareUtils.getExportCachePath(shareType, shareParams.mAirWork);
        // Stored under video_frame with a .jpg name. getFileNameMd5 sees this item with its size,
        // view and type already set.
        mTargetPath = local_prefix + "video_frame/" + ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(shareParams.mAirWork.getUrl())) + ".jpg";
        // Export uses the same needExportThumb rule as the thumbnails. Upload follows the flag,
        // and the item starts unexported with upload offset 0.
        needExport = ShareUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mIsExportFinish = false;
        needUpload = shareParams.mUploadToInstaServer;
        mUploadNextPosition = 0;
        // NORMAL gives UNPANO, and any other share type gives PANO.
        mExportType = shareType == ShareType.NORMAL ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = shareParams.mAirWork.getGps();
        mModel = "OneAndroid.Frame.Video";
    }

}
