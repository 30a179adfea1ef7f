/*
 * Works out how one media item is exported and shared: output size, bitrate, frame rate, JPEG
 * quality, view parameters, target file path, whether an export pass is needed, and a model tag.
 * The constructor branches first on whether the target is a ShareTarget_Local, then, for other
 * targets, on the share way (LINK or RESOURCE). Inside those it branches on whether the output is
 * panoramic and/or a photo, and on whether the input is. After the branches it fills the metadata
 * common to all cases. The private helpers build the type code, duration, size estimate and the
 * storage/folder/name parts of the target path. Several of them read mAirWork, mBitrate or
 * mDuration, so they only give correct results once those fields have been set.
 */
package com.melsatra.insta360moment.model.share.item;

import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.ExportParams;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.ShareUtils.ExportFolder;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Local;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Weibo;
import com.melsatra.insta360moment.util.FileUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.melsatra.insta360moment.model.share.TemplateAnimation;

/**
 * 单独分享其中某个素材文件
 */
public class ShareItemSingleOriginal extends ShareItem {
    /**
     * Each leaf branch sets the same group of fields. Video outputs set mBitrate and mFps, and
     * photo outputs set mQuality. When no branch matches the input/output combination, these
     * fields are left as they were.
     */
    public ShareItemSingleOriginal(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        // Set first: the cache file name below includes it.
        mUseSeamless = shareParams.mUseSeamless;
        // Read once from the source item; many branches reuse it as the output height.
        int originalHeight = shareParams.mAirWork.getHeight();
        // The settings below save the result on the device, in DCIM or in the app's
        // processed-gallery folder.
        if (shareTarget instanceof ShareTarget_Local) {// 分享到本地
            // Output is neither panoramic nor a photo, so it is a flat video rendered from the
            // source.
            if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) { // 非全景输出，输出为视频
                if (ShareUtils.isInputAsPano(shareParams.mAirWork)) { // 输入为全景
                    if (ShareUtils.isInputAsPhoto(shareParams.mAirWork)) { // 照片
                        ExportFolder exportFolder = ExportFolder.NON360;
                        // A fixed 1080-line height. The width follows the chosen aspect ratio
                        // using integer arithmetic, e.g. 1080 * 16 / 9 = 1920, or 1080 * 4 / 3 =
                        // 1440.
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        // Five bits per pixel per second, e.g. 1920 * 1080 * 5 = 10,368,000.
                        mBitrate = mWidth * mHeight * 5;
                        mFps = 30;
                        // View parameters are not carried into this output. Every branch that
                        // drops them uses -1 for fov and distance and null for the matrix.
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mAirWork = shareParams.mAirWork;
                        // The path is storage root + folder + file name + suffix. NON360 resolves
                        // to the current storage path plus "/Insta360Moment/galleryProcessed/" and
                        // a date-based name. Here the enclosing condition already excluded photo
                        // output, so the suffix resolves to ".mp4".
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        needExport = true;
                        mModel = "OneAndroid.Animation.Photo";
                    } else { // 视频
                        ExportFolder exportFolder = ExportFolder.NON360;
                        // Keeps the source video's height. The width is still derived from the
                        // requested ratio.
                        mHeight = originalHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mBitrate = mWidth * mHeight * 5;
                        mFps = 30;
                        // Panoramic video rendered flat keeps the user's chosen field of view,
                        // distance and extra matrix, so the export reproduces the framed view.
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                        mAirWork = shareParams.mAirWork;
                        mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                        needExport = true;
                        mModel = "OneAndroid.Animation.Video";
                    }
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) { // 普通视频
                    // 不需要导出，直接使用原视频的宽高、码率、帧率
                    ExportFolder exportFolder = ExportFolder.DCIM;
                    // A flat source video is kept as it is: its own size, bitrate and frame rate.
                    // The DCIM target keeps the extension of the source file's name instead of
                    // forcing ".mp4".
                    mHeight = originalHeight;
                    mWidth = shareParams.mAirWork.getWidth();
                    mBitrate = shareParams.mAirWork.getBitrate();
                    mFps = shareParams.mAirWork.getFps();
                    mFov = -1;
                    mDistance = -1;
                    mExtraMatrix = null;
                    mAirWork = shareParams.mAirWork;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                            + "." + FileUtils.getFileExtension(shareParams.mAirWork.getName());
                    // No render pass is needed, because the output parameters equal the source's.
                    needExport = false;
                    // Uses the model found in the file's metadata, or a fixed fallback (see the
                    // helper below).
                    mModel = getInputNormalVideoModel(shareParams);
                }
            } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 非全景分享到图片
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    ExportFolder exportFolder = ExportFolder.NON360;
                    // A panoramic photo rendered flat keeps the source height and the chosen
                    // ratio. It is saved at quality 95 with the user's view parameters.
                    mHeight = originalHeight;
                    mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mQuality = 95;
                    mExtraMatrix = shareParams.mExtraMatrix;
                    mAirWork = shareParams.mAirWork;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                            + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                    needExport = true;
                    mModel = "OneAndroid.LittleStar.Photo";
                } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 普通照片
                    // 直接设置宽高、质量
                    ExportFolder exportFolder = ExportFolder.DCIM;
                    // A flat photo keeps its own dimensions at quality 100 and goes to DCIM
                    // without an export pass.
                    mHeight = originalHeight;
                    mWidth = shareParams.mAirWork.getWidth();
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mAirWork = shareParams.mAirWork;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                            + "." + FileUtils.getFileExtension(shareParams.mAirWork.getName());
                    needExport = false;
                    mModel = getInputNormalPhotoModel(shareParams);
                }
            } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景分享到图片
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    ExportFolder exportFolder = ExportFolder.DCIM;
                    mHeight = originalHeight;
                    // A 2:1 panorama frame, e.g. a 1920-high source gives 3840 wide.
                    mWidth = mHeight * 2;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                    mAirWork = shareParams.mAirWork;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                            + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                    needExport = true;
                    mModel = "OneAndroid.Panorama.Photo";
                }
            } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                // 全景分享非图片
                if (ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                    // 全景视频
                    ExportFolder exportFolder = ExportFolder.DCIM;
                    // A panoramic video export keeps the source bitrate and a 2:1 frame but forces
                    // 30 fps.
                    mHeight = originalHeight;
                    mWidth = mHeight * 2;
                    mBitrate = shareParams.mAirWork.getBitrate();
                    mFps = 30;
                    mFov = -1;
                    mDistance = -1;
                    mExtraMatrix = null;
                    mAirWork = shareParams.mAirWork;
                    mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                            + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                    needExport = true;
                    mModel = "OneAndroid.Panorama.Video";
                }
            }
        } else { // 分享到其他或者上传
            // The share way returned for this target, type and item picks the settings. Only LINK
            // and RESOURCE have cases, so any other way leaves the per-branch fields unset.
            switch (ShareUtils.getShareWay(shareTarget, shareType, shareParams.mAirWork)) {
                case LINK:
                    if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) { // 非全景分享到视频
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork)) { // 全景输入
                            if (ShareUtils.isInputAsPhoto(shareParams.mAirWork)) { // 照片
                                ExportFolder exportFolder = ExportFolder.NON360;
                                // Link sharing renders a smaller 720-line output, e.g. 720 * 16 /
                                // 9 = 1280 wide.
                                mHeight = 720;
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                // 3 * 1024 * 1024 = 3,145,728.
                                mBitrate = 3 * 1024 * 1024; // 预览比特率3Mbps
                                mFps = 30;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mAirWork = shareParams.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                        + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                needExport = true;
                                mModel = "OneAndroid.Animation.Photo";
                            } else { // 视频
                                ExportFolder exportFolder = ExportFolder.NON360;
                                mHeight = 720;
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = 3 * 1024 * 1024; // 预览比特率3Mbps
                                mFps = 30;
                                mFov = shareParams.mFov;
                                mDistance = shareParams.mDistance;
                                mExtraMatrix = shareParams.mExtraMatrix;
                                mAirWork = shareParams.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                        + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                needExport = true;
                                mModel = "OneAndroid.Animation.Video";
                            }
                        } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) { // 普通视频
                            // The source is shared unchanged only if it is at most 1080 lines high
                            // and at most 3,145,728 bitrate. For example, a 1080-line clip at
                            // 2,000,000 qualifies, while one at 5,000,000, or any 2160-line clip,
                            // is re-exported.
                            if (shareParams.mAirWork.getHeight() <= 1080 && shareParams.mAirWork.getBitrate() <= 3 * 1024 * 1024) {
                                // 原视频可直接分享
                                ExportFolder exportFolder = ExportFolder.CACHE;
                                mHeight = shareParams.mAirWork.getHeight();
                                mWidth = shareParams.mAirWork.getWidth();
                                mBitrate = shareParams.mAirWork.getBitrate();
                                mFps = shareParams.mAirWork.getFps();
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mAirWork = shareParams.mAirWork;
                                // The target path is the source URL itself, so nothing is written.
                                mTargetPath = shareParams.mAirWork.getUrl();
                                needExport = false;
                            } else {
                                // 需要导出
                                ExportFolder exportFolder = ExportFolder.CACHE;
                                // Oversized flat video is re-encoded into the cache export folder
                                // at 720 lines and the same 3,145,728 cap that the passthrough
                                // test uses.
                                mHeight = 720;
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mAirWork = shareParams.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                        + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                needExport = true;
                            }
                            // Set after the if/else so that both the passthrough and the re-export
                            // case carry the probed model.
                            mModel = getInputNormalVideoModel(shareParams);
                        }
                    } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // 非全景分享到图片
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            ExportFolder exportFolder = ExportFolder.NON360;
                            mHeight = originalHeight;
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            mQuality = 95;
                            mFov = shareParams.mFov;
                            mDistance = shareParams.mDistance;
                            mExtraMatrix = shareParams.mExtraMatrix;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                    + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                            needExport = true;
                            mModel = "OneAndroid.LittleStar.Photo";
                        } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            // 普通照片
                            // 直接设置宽高、质量
                            ExportFolder exportFolder = ExportFolder.CACHE;
                            // A flat photo is linked directly from its source URL at full size,
                            // with no export.
                            mHeight = originalHeight;
                            mWidth = shareParams.mAirWork.getWidth();
                            mQuality = 100;
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = shareParams.mAirWork.getUrl();
                            needExport = false;
                            mModel = getInputNormalPhotoModel(shareParams);
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // 全景分享到图片
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            // Panoramic photo link shares render a 2:1 image into the cache folder
                            // at quality 95.
                            ExportFolder exportFolder = ExportFolder.CACHE;
                            mHeight = originalHeight;
                            mWidth = mHeight * 2;
                            mQuality = 95;
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                    + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                            needExport = true;
                            mModel = "OneAndroid.Panorama.Photo";
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // 全景分享到非图片
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            ExportFolder exportFolder = ExportFolder.CACHE;
                            // Panoramic video for link sharing is reduced to 720 x 1440 at 2 *
                            // 1024 * 1024 = 2,097,152 and 30 fps.
                            mHeight = 720;
                            mWidth = mHeight * 2;
                            mBitrate = 2 * 1024 * 1024;
                            mFps = 30;
                            mDistance = -1;
                            mFov = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                    + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                            needExport = true;
                            mModel = "OneAndroid.Panorama.Video";
                        }
                    }
                    break;
                case RESOURCE:
                    if (!ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) { // 非全景分享到视频
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork)) { // 全景输入
                            if (ShareUtils.isInputAsPhoto(shareParams.mAirWork)) { // 照片
                                ExportFolder exportFolder = ExportFolder.NON360;
                                // Resource sharing of flat renders from panoramic input uses 1080
                                // lines. The bitrate is the same 3,145,728 as link sharing, not
                                // the local five-bits-per-pixel rule.
                                mHeight = 1080;
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                mFov = -1;
                                mDistance = -1;
                                mExtraMatrix = null;
                                mAirWork = shareParams.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                        + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                needExport = true;
                                mModel = "OneAndroid.Animation.Photo";
                            } else { // 视频
                                ExportFolder exportFolder = ExportFolder.NON360;
                                mHeight = 1080;
                                mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                                mBitrate = 3 * 1024 * 1024;
                                mFps = 30;
                                mFov = shareParams.mFov;
                                mDistance = shareParams.mDistance;
                                mExtraMatrix = shareParams.mExtraMatrix;
                                mAirWork = shareParams.mAirWork;
                                mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                        + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                                needExport = true;
                                mModel = "OneAndroid.Animation.Video";
                            }
                        } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) { // 普通视频
                            // Flat video shared as a resource keeps the source's size, bitrate and
                            // frame rate. It is sent from its own URL with no export pass.
                            mHeight = shareParams.mAirWork.getHeight();
                            mWidth = shareParams.mAirWork.getWidth();
                            ExportFolder exportFolder =
                                    shareTarget.isSupportAutoShareSource(ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork),
                                            ShareUtils.isOutputAsPano(shareType))
                                            ? ExportFolder.CACHE : ExportFolder.DCIM;
                            mBitrate = shareParams.mAirWork.getBitrate();
                            mFps = shareParams.mAirWork.getFps();
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = shareParams.mAirWork.getUrl();
                            needExport = false;
                            mModel = getInputNormalVideoModel(shareParams);
                        }
                    } else if (!ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // 非全景分享到图片
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            ExportFolder exportFolder = ExportFolder.NON360;
                            mHeight = originalHeight;
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            mQuality = 95;
                            mFov = shareParams.mFov;
                            mDistance = shareParams.mDistance;
                            mExtraMatrix = shareParams.mExtraMatrix;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                    + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                            needExport = true;
                            mModel = "OneAndroid.LittleStar.Photo";
                        } else if (!ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            // 普通照片
                            // 直接设置宽高、质量
                            mHeight = originalHeight;
                            mWidth = shareParams.mAirWork.getWidth();
                            ExportFolder exportFolder =
                                    shareTarget.isSupportAutoShareSource(ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork),
                                            ShareUtils.isOutputAsPano(shareType))
                                            ? ExportFolder.CACHE : ExportFolder.DCIM;
                            mQuality = 100;
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = mAirWork.getUrl();
                            needExport = false;
                            mModel = getInputNormalPhotoModel(shareParams);
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // 全景分享到图片
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork) && ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            // For ShareTarget_Weibo the panorama is fixed at 2048 x 4096 whatever
                            // the source size. Other targets keep the source height at 2:1.
                            if (shareTarget instanceof ShareTarget_Weibo) {
                                mHeight = 2048;
                                mWidth = mHeight * 2;
                            } else {
                                mHeight = originalHeight;
                                mWidth = originalHeight * 2;
                            }
                            mQuality = 95;
                            // Goes to the cache folder when the target can take a panoramic photo
                            // for automatic sharing, and to DCIM otherwise.
                            ExportFolder exportFolder =
                                    shareTarget.isSupportAutoShareSource(ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork),
                                            ShareUtils.isOutputAsPano(shareType))
                                            ? ExportFolder.CACHE : ExportFolder.DCIM;
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                    + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                            needExport = true;
                            mModel = "OneAndroid.Panorama.Photo";
                        }
                    } else if (ShareUtils.isOutputAsPano(shareType) && !ShareUtils.isOutputAsPhoto(shareType, shareParams.mAirWork)) {
                        // 全景分享到非图片
                        if (ShareUtils.isInputAsPano(shareParams.mAirWork) && !ShareUtils.isInputAsPhoto(shareParams.mAirWork)) {
                            ExportFolder exportFolder;
                            // The folder is chosen below from the target's limits, so size and
                            // duration must be known first.
                            mHeight = shareParams.mAirWork.getHeight();
                            mWidth = mHeight * 2;
                            mBitrate = shareParams.mAirWork.getBitrate();
                            // The order matters: getDuration reads mAirWork, and
                            // getShareEstimatedSize reads both mBitrate and mDuration. Assigning
                            // these after the estimate would make it use stale or default values.
                            mAirWork = shareParams.mAirWork;
                            mDuration = getDuration(shareType);
                            mEstimatedSize = getShareEstimatedSize(shareType);
                            // 超出分享目标的限制时导出到相册
                            if (shareTarget.isSupportAutoShareSource(false, true)) {
                                // The byte estimate is converted to megabytes and truncated to int
                                // before the limit check. A result over the target's size or
                                // duration limit sends the export to DCIM instead of the cache.
                                if (ShareUtils.isShareOverLimit(shareTarget, (int) SystemUtils.convertStorageUnit(mEstimatedSize,
                                        SystemUtils.StorageUnit.MB), mDuration)) {
                                    exportFolder = ExportFolder.DCIM;
                                } else {
                                    exportFolder = ExportFolder.CACHE;
                                }
                            } else {
                                // A target that cannot take a panoramic video for automatic
                                // sharing always gets a DCIM export.
                                exportFolder = ExportFolder.DCIM;
                            }
                            mFps = 30;
                            mFov = -1;
                            mDistance = -1;
                            mExtraMatrix = null;
                            mAirWork = shareParams.mAirWork;
                            mTargetPath = getExportStorage(exportFolder) + getExportMainFolder(exportFolder, shareType) + getExportFileName(exportFolder, shareType)
                                    + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? ".jpg" : ".mp4");
                            needExport = true;
                            mModel = "OneAndroid.Panorama.Video";
                        }
                    }
                    break;
            }
        }

        // getType reads mAirWork, so this has to run after the branches have assigned it.
        mType = getType(shareType);
        mTemplateAnimationType = shareParams.mTemplateAnimationType;
        mGpsInfo = mAirWork.getGps();
        mCaptureTime = mAirWork.getCreateTime();
        // Recomputed for every path using the final mBitrate. In the panoramic-video resource case
        // this repeats the values computed earlier.
        mDuration = getDuration(shareType);
        mEstimatedSize = getShareEstimatedSize(shareType);
        mIsExportFinish = false;
        // Upload starts from offset zero. Resuming an interrupted upload would advance this
        // position.
        needUpload = shareParams.mUploadToInstaServer;
        mUploadNextPosition = 0; // 断点续传
        mMake = "Insta360";
        mCreateTime = SystemUtils.getDate();
        mGps = shareParams.mAirWork.getGps();
        // Runs after the branches so that the crop rectangle is sized from the final output width
        // and height together with the logo drawable's pixel size.
        if (ShareUtils.isNeedWatermark(shareType, shareParams.mAirWork)) {
            int[] imgWidthAndHeight = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            mWatermarkCropRect = SystemUtils.getWatermarkRect(
                    mWidth,
                    mHeight,
                    imgWidthAndHeight[0],
                    imgWidthAndHeight[1]);
        }
        // Only ShareType.NORMAL exports as an unpanoramic source type; every other share type is
        // exported as panoramic.
        mExportType = (shareType == ShareType.NORMAL) ? ExportParams.ExportType.UNPANO : ExportParams.ExportType.PANO;
        return;
    }

    /**
     * Opens the source by URL and reads its model tag from the metadata. A null or empty result
     * falls back to the fixed normal-video tag.
     */
    private String getInputNormalVideoModel(ShareParams shareParams) {
        ISource source = SourceFactory.create(AirApplication.getInstance(), shareParams.mAirWork.getUrl());
        // 普通视频如果探测到有Model信息，则使用
        String model = ARMetadtaUtils.getModel(source);
        if (model == null || model.equals("")) {
            model = "OneAndroid.Normal.Video";
        }
        return model;
    }

    /**
     * Same probe as the video helper, with the normal-photo tag as the fallback.
     */
    private String getInputNormalPhotoModel(ShareParams shareParams) {
        ISource source = SourceFactory.create(AirApplication.getInstance(), shareParams.mAirWork.getUrl());
        // 普通照片如果探测到有Model信息，则使用
        String model = ARMetadtaUtils.getModel(source);
        if (model == null || model.equals("")) {
            model = "OneAndroid.Normal.Photo";
        }
        return model;
    }

    /**
     * Maps the share type to a numeric code. PANORAMA360 gives 100 for photo output and 102 for
     * video. LITTLE_STAR gives 101 or 104. NORMAL depends on whether the input, not the output, is
     * a photo, giving 100 or 102. Any other type returns -1.
     */
    private int getType(ShareType shareType) {
        int type = -1;
        switch (shareType) {
            case PANORAMA360:
                type = ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? 100 : 102;
                break;
            case LITTLE_STAR:
                type = ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? 101 : 104;
                break;
            case NORMAL:
                type = ShareUtils.isInputAsPhoto(mAirWork) ? 100 : 102;
                break;
        }
        return type;
    }

    /**
     * Duration in milliseconds. Photo output is 0, a template animation uses its fixed length, and
     * otherwise the item's duration is scaled by 1000 and truncated, e.g. 12.5 becomes 12500.
     */
    private int getDuration(ShareType shareType) {
        return ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? 0 :
                shareType == ShareType.TEMPLATE_ANIMATION ? TemplateAnimation.DURATION
                        : (int) (mAirWork.getDuration() * 1000L);
    }

    /**
     * Photo output is estimated at a flat 3,145,728 bytes. Video is seconds * (bitrate / 8 +
     * 65,536 overhead per second), with the overhead dropped for template animations. For example,
     * 10,000 ms at 3,145,728 gives 10 * (393,216 + 65,536) = 4,587,520 bytes.
     */
    private long getShareEstimatedSize(ShareType shareType) {
        return ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? 3145728L : (long) (mDuration / 1000.f * (mBitrate / 8.f + (shareType == ShareType.TEMPLATE_ANIMATION ? 0 : 64 * 1024)));
    }

    /**
     * NON360 output goes under the current storage path. DCIM and cache outputs go under the
     * internal root path.
     */
    private String getExportStorage(ExportFolder exportFolder) {
        return exportFolder == ExportFolder.NON360 ? SystemUtils.getCurrentStoragePath() : SystemUtils.getInternalRootPath();
    }

    /**
     * The cache export folder is split by output kind into photo/ and video/ subfolders, so names
     * from the two kinds stay apart.
     */
    private String getExportMainFolder(ExportFolder exportFolder, ShareType shareType) {
        switch (exportFolder) {
            case DCIM:
                return "/DCIM/Camera/";
            case NON360:
                return "/Insta360Moment/galleryProcessed/";
            default:
                return "/Insta360Moment/export/" + (ShareUtils.isOutputAsPhoto(shareType, mAirWork) ? "photo/" : "video/");
        }

    }

    /**
     * DCIM and NON360 files get a date-based name. Cache files get a digest built from the share
     * type, this item's settings and the image cache's key for the source URL, so the same
     * settings map to the same cache file name.
     */
    private String getExportFileName(ExportFolder exportFolder, ShareType shareType) {
        switch (exportFolder) {
            case DCIM:
                return ShareUtils.getFileNameDateFormat();
            case NON360:
                return ShareUtils.getFileNameDateFormat();
            case CACHE:
                return ShareUtils.getFileNameMd5(shareType, this, ImageFetcher.getInstance().getFileKey(mAirWork.getUrl()));
        }
        return null;
    }
}
