/*
 * Turns ExportParams into requests for an ExportManager and converts its callbacks into EventBus
 * events tagged with the caller's eventId. startExport reports success at once if the target file
 * exists. Otherwise it installs a listener, enqueues one of three requests (panorama, panorama
 * with a template camera animation, or non-panorama) and stores the returned export id in
 * mExportInfoMap. Each callback posts only when its id equals the id stored for that eventId: 0
 * for complete, -11001 for cancel and -11000 for error, and the entry is dropped as one of these
 * is posted. stopExport cancels through the same stored id.
 */
package com.melsatra.insta360moment.model.manager;

import android.graphics.Color;
import android.view.animation.Interpolator;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.export.services.TemplateRequest;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirExportFileSizeChangedEvent;
import com.melsatra.insta360moment.event.AirExportProgressEvent;
import com.melsatra.insta360moment.event.AirExportResultEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.TemplateAnimation;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirExportManager {
    private static final Logger sLogger = Logger.getLogger(AirExportManager.class);
    private static AirExportManager mInstance = null;
    private AirApplication mAirApplication;
    private ExportManager mExportManager;
    /**
     * Maps the caller's eventId to the export id returned by enqueue; the listener reads it to
     * match callbacks and removes it on a final result.
     */
    private ConcurrentHashMap<Integer, String> mExportInfoMap;

    private AirExportManager() {
        mAirApplication = AirApplication.getInstance();
        mExportManager = new ExportManager(mAirApplication);
        // The ExportManager is created against the application and registered once, here in the
        // singleton's constructor.
        mExportManager.register();
        mExportInfoMap = new ConcurrentHashMap<Integer, String>();
    }

    public static AirExportManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirExportManager();
        }
        return mInstance;
    }

    public void startExport(final int eventId, final ExportParams exportParams) {
        // A placeholder marks the eventId as active until enqueue returns; the real export id
        // overwrites it at the end of this method, and callbacks are matched against that id.
        if (!mExportInfoMap.containsKey(eventId)) {
            mExportInfoMap.put(eventId, "");
        }
        sLogger.d("startExport source: " + exportParams.mSourcePath + ", target: " + exportParams.mTargetPath);

        File file = new File(exportParams.mTargetPath);
        // An existing target counts as a finished export: the entry is dropped and code 0 is
        // posted without enqueueing, so this method does not overwrite an existing file.
        if (file.exists()) {
            sLogger.d("try to export but file already existed, treat as export success");
            sLogger.d("export complete");
            mExportInfoMap.remove(eventId);

            AirExportResultEvent event = new AirExportResultEvent(eventId);
            event.setErrorCode(0);
            event.setExportParams(exportParams);
            EventBus.getDefault().post(event);
            return;
        } else {
            File folder = new File(exportParams.mTargetPath).getParentFile();
            // The exporter writes straight to mTargetPath, so every missing folder level is
            // created before enqueueing.
            if (!folder.exists()) {
                sLogger.d("export folder not exist, make dirs");
                folder.mkdirs();
            }
        }

        // The listener captures this call's eventId and exportParams; every callback looks up the
        // id stored for that eventId and does nothing when the incoming id differs.
        mExportManager.setOnExportListener(new OnExportListener() {
            @Override
            public void onProgress(final String id, int progress) {
                String exportId = mExportInfoMap.get(eventId);
                // JPEG targets post no progress events, only the final result and file-size
                // updates.
                if (id != null && id.equals(exportId) && !SystemUtils.isJpeg(exportParams.mTargetPath)) {
                    AirExportProgressEvent event = new AirExportProgressEvent(eventId);
                    event.setErrorCode(0);
                    event.setExportParams(exportParams);
                    event.setProgress(progress);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onCancel(final String id) {
                sLogger.d("export cancel");
                String exportId = mExportInfoMap.get(eventId);
                // The entry is removed before -11001 is posted, so a later stopExport for this
                // eventId does nothing.
                if (id != null && id.equals(exportId)) {
                    mExportInfoMap.remove(eventId);
                    AirExportResultEvent event = new AirExportResultEvent(eventId);
                    event.setErrorCode(-11001);
                    event.setExportParams(exportParams);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(final String id, int error) {
                sLogger.d("export error");
                String exportId = mExportInfoMap.get(eventId);
                if (id != null && id.equals(exportId)) {
                    mExportInfoMap.remove(eventId);

                    AirExportResultEvent event = new AirExportResultEvent(eventId);
                    // The fixed -11000 goes into the error code and the exporter's own value into
                    // setError, so subscribers can tell an export failure from other codes and
                    // still see its cause.
                    event.setErrorCode(-11000);
                    event.setError(error);
                    event.setExportParams(exportParams);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onComplete(final String id) {
                sLogger.d("export complete");
                // The output's make, model and create time are read back only for logging, and
                // this happens for every completion, before the id check.
                ISource iSource=SourceFactory.create(AirApplication.getInstance(),exportParams.mTargetPath);
                String model = ARMetadtaUtils.getModel(iSource);
                String make = ARMetadtaUtils.getMake(iSource);
                String createTime = ARMetadtaUtils.getCreateTime(iSource);
                sLogger.i("one test make: "+ make + ", model: "+model+",createTime: "+createTime );
                String exportId = mExportInfoMap.get(eventId);
                if (id != null && id.equals(exportId)) {
                    mExportInfoMap.remove(eventId);

                    AirExportResultEvent event = new AirExportResultEvent(eventId);
                    event.setErrorCode(0);
                    event.setExportParams(exportParams);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFileSizeChanged(final String id, final String path, final long fileSize) {
                // Reports the growing output size while leaving the entry in place, since the
                // export is still running.
                String exportId = mExportInfoMap.get(eventId);
                if (id != null && id.equals(exportId)) {
                    AirExportFileSizeChangedEvent event = new AirExportFileSizeChangedEvent(eventId);
                    event.setErrorCode(0);
                    event.setExportParams(exportParams);
                    event.setFileSize(fileSize);
                    EventBus.getDefault().post(event);
                }
            }
        });

        sLogger.d("exportParams: " + exportParams.toString());
        String exportId;
        // PANO without a template animation uses buildPanoRequest, PANO with one uses
        // buildTemplateRequest, and every other type uses buildUnPanoRequest.
        if (exportParams.mExportType == ExportParams.ExportType.PANO) {
            if (exportParams.mTemplateAnimationType == null) {
                exportId = mExportManager.enqueue(buildPanoRequest(exportParams));
            } else {
                // 运镜导出
                exportId = mExportManager.enqueue(buildTemplateRequest(exportParams));
            }
        } else {
            // 非全景导出
            exportId = mExportManager.enqueue(buildUnPanoRequest(exportParams));
        }
        // Stored after enqueue so that callbacks and stopExport use the exporter's id; this
        // overwrites the placeholder, or an id left by an earlier start with the same eventId.
        mExportInfoMap.put(eventId, exportId);
    }

    /**
     * The entry stays until the cancel result arrives, so onCancel posts the -11001 result.
     */
    public void stopExport(int eventId) {
        // An eventId with no entry, including one whose export has already posted its result, is
        // ignored.
        String exportId = mExportInfoMap.get(eventId);
        if (exportId != null) {
            mExportManager.cancel(exportId);
        }
    }

    /**
     * 构造全景导出运镜视频请求
     *
     * @param exportParams 导出参数
     * @return 全景导出运镜视频请求
     */
    private TemplateRequest buildTemplateRequest(ExportParams exportParams) {
        // Build request
        TemplateRequest request = null;
        // With mHasOffset set the stitching spherical model renders the frames; otherwise the
        // plain spherical model does.
        if (exportParams.mHasOffset) {
            request = new TemplateRequest(SphericalStitchModel.class);
        } else {
            request = new TemplateRequest(SphericalModel.class);
        }
        // Input & Output
        request.setInput(exportParams.mSourcePath);
        // The exporter writes the output itself, which is why startExport must have created the
        // target folder first.
        request.setOutput(exportParams.mTargetPath);
        // 长宽
        int newSize = Math.max(exportParams.mWidth, exportParams.mHeight);
        // The output is a square whose side is the larger of width and height, e.g. 1920x1080
        // gives 1920x1920.
        request.setWidth(newSize);
        request.setHeight(newSize);
        // 将画面垂直居中放入正方形输出
        CropRect rect = new CropRect();
        // Both branches span the full square width and centre the picture vertically by the
        // smaller side: 1920x1080 gives left 0, right 1920, top (1920-1080)/2 = 420, bottom
        // 1920-420 = 1500. Integer division rounds down, so 1920x1081 gives top 419 and bottom
        // 1501, a rect 1082 high; equal sides take the else branch and give top 0.
        if (exportParams.mWidth > exportParams.mHeight) {
            rect.left = 0;
            rect.right = exportParams.mWidth;
            rect.top = (newSize - exportParams.mHeight) / 2;
            rect.bottom = newSize - (newSize - exportParams.mHeight) / 2;
        } else {
            rect.left = 0;
            rect.right = exportParams.mHeight;
            rect.top = (newSize - exportParams.mWidth) / 2;
            rect.bottom = newSize - (newSize - exportParams.mWidth) / 2;
        }
        request.setCropRect(rect);
        // 平滑拼接
        request.setUseSeamless(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        // Notification
        request.setForegroundTask(true);
        // Fragment Format
        request.setFragmentFormat(ShareUtils.isNeedFragmentFormat(exportParams.mTargetPath, exportParams.mUploadToServer));
        // 前台通知内容
        request.setNotificationTitle(mAirApplication.getString(R.string.app_name));
        request.setNotificationContent(mAirApplication.getString(R.string.exporting));
        // 帧率
        request.setFps(exportParams.mFps);
        // 码率
        request.setBitrate(exportParams.mBitrate);
        // 输出视频时长
        request.setDuration(exportParams.mDuration);
        // 运镜
        AnimationState[] animationStates = TemplateAnimation.getAnimationStates(exportParams.mTemplateAnimationType);
        Interpolator[] interpolators = TemplateAnimation.getInterpolators(exportParams.mTemplateAnimationType);
        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);
        // Each pass adds one switch animation from state i to state i+1, eased by interpolator i,
        // so getAnimationStates must return at least one more entry than getInterpolators; three
        // interpolators use states 0 to 3.
        for (int i = 0; i < interpolators.length; i++) {
            FramePropertySwitchAnimation framePropertySwitchAnimation = new FramePropertySwitchAnimation(animationStates[i], animationStates[i + 1]);
            framePropertySwitchAnimation.setInterpolator(interpolators[i]);
            request.getFrameAnimations().add(framePropertySwitchAnimation);
        }
        // 预览和导出保持一致的变换矩阵
        if (exportParams.mExtraMatrix == null) {
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            // The pre-matrix becomes mPreMatrix multiplied by mExtraMatrix, built from a clone of
            // mPreMatrix; without an extra matrix mPreMatrix is passed directly.
            request.setPreMatrix(exportParams.mPreMatrix.clone().multiply(exportParams.mExtraMatrix));
        }
        // 道具
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        // 滤镜
        request.setRmPurple(exportParams.mIsRemovePurple);
        // The style filter is compared by identity with the StyleFilterOriginal singleton, so any
        // other instance adds its GPU filter.
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        // Level 0 means no beauty filter; higher levels are shifted down by one for
        // BeautifyTypeFilter, so level 3 passes 2.
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        // Watermark
        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            // The watermark rect is shifted down by the crop top in a copy, so exportParams keeps
            // the caller's rect: top 100 with rect.top 420 becomes 520 on every build.
            CropRect watermarkRect = new CropRect();
            watermarkRect.left = exportParams.mWatermarkCropRect.left;
            watermarkRect.right = exportParams.mWatermarkCropRect.right;
            watermarkRect.top = exportParams.mWatermarkCropRect.top + rect.top;
            watermarkRect.bottom = exportParams.mWatermarkCropRect.bottom + rect.top;
            gpuImageSourceOverBlendFilter.setBoarder(watermarkRect);
            request.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }
        return request;
    }

    /**
     * 构造全景导出请求
     *
     * @param exportParams 导出参数
     * @return 全景导出请求
     */
    private Request buildPanoRequest(ExportParams exportParams) {
        // Build request
        Request request = new Request(exportParams.mType);
        // Input & Output
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        // Width and height are passed unchanged, unlike the square output of the template request.
        request.setHeight(exportParams.mHeight);
        request.setWidth(exportParams.mWidth);
        // 平滑拼接
        request.setUseSeamless(SharedPreferenceUtils.getBoolean("setting_use_seamless", true));
        // Notification
        request.setForegroundTask(true);
        // Fragment Format
        request.setFragmentFormat(ShareUtils.isNeedFragmentFormat(exportParams.mTargetPath, exportParams.mUploadToServer));
        // 前台通知内容
        request.setNotificationTitle(mAirApplication.getString(R.string.app_name));
        request.setNotificationContent(mAirApplication.getString(R.string.exporting));
        // 填充色
        request.setColor(Color.WHITE);
        // 最终渲染图像视角fov
        request.setFov(exportParams.mFov);
        // 鱼眼摄像机到球面距离
        request.setDistance(exportParams.mDistance);
        // 画质
        request.setQuality(exportParams.mQuality);
        // 码率
        request.setBitrate(exportParams.mBitrate);
        // 批处理
        request.setBatchProcesses(true);
        // 元数据
        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);
        // 裁剪区域
        if (exportParams.mCropRect != null) {
            request.setCropRect(exportParams.mCropRect);
        }
        // 预览和导出保持一致的变换矩阵
        if (exportParams.mExtraMatrix == null) {
            request.setPreMatrix(exportParams.mPreMatrix);
        } else {
            request.setPreMatrix(exportParams.mPreMatrix.clone().multiply(exportParams.mExtraMatrix));
        }
        // 道具
        request.setPostMatrix(exportParams.mPostMatrix);
        request.setSticker(exportParams.mStickerInfo);
        // 滤镜
        request.setRmPurple(exportParams.mIsRemovePurple);
        // Filters are added in the same order as in buildTemplateRequest: style, then beauty, then
        // watermark.
        if (exportParams.mStyleFilter != StyleFilterOriginal.getInstance()) {
            request.setExtraGPUImageFilter(exportParams.mStyleFilter.newGPUImageFilter());
        }
        if (exportParams.mBeautyFilterLevel > 0) {
            request.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), exportParams.mBeautyFilterLevel - 1));
        }
        // Watermark
        if (exportParams.mWatermarkCropRect != null) {
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            // The watermark rect is used exactly as given here, with no vertical shift, because
            // this request computes no centring crop.
            gpuImageSourceOverBlendFilter.setBoarder(exportParams.mWatermarkCropRect);
            request.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }
        return request;
    }

    /**
     * 构造非全景导出请求
     *
     * @param exportParams 导出参数
     * @return 非全景导出请求
     */
    private Request buildUnPanoRequest(ExportParams exportParams) {
        Request request = new Request(exportParams.mType);
        // Input & Output
        request.setInput(exportParams.mSourcePath);
        request.setOutput(exportParams.mTargetPath);
        request.setHeight(exportParams.mHeight);
        // Unlike the panorama builders, this sets no seamless option and always requests
        // fragmented format instead of asking ShareUtils.
        request.setWidth(exportParams.mWidth);
        // Notification
        request.setForegroundTask(true);
        // Fragment Format
        request.setFragmentFormat(true);
        // 前台通知内容
        request.setNotificationTitle(mAirApplication.getString(R.string.app_name));
        request.setNotificationContent(mAirApplication.getString(R.string.exporting));
        // 填充色
        request.setColor(Color.WHITE);
        // 最终渲染图像视角fov
        request.setFov(exportParams.mFov);
        // 鱼眼摄像机到球面距离
        request.setDistance(exportParams.mDistance);
        // 画质
        request.setQuality(exportParams.mQuality);
        // 码率
        request.setBitrate(exportParams.mBitrate);
        // 批处理
        request.setBatchProcesses(true);
        // 元数据
        request.setMetadata("Make", exportParams.mMake);
        request.setMetadata("Model", exportParams.mModel);
        request.setMetadata("GPS", exportParams.mGps);
        request.setMetadata("CreateTime", exportParams.mCreateTime);
        // 画面比例
        if (exportParams.mCropRect != null) {
            request.setCropRect(exportParams.mCropRect);
        } else {
            // Without a crop rect the whole output frame is used, e.g. 0..1280 across and 0..720
            // down for a 1280x720 export.
            CropRect cropRect = new CropRect();
            cropRect.left = 0;
            cropRect.right = exportParams.mWidth;
            cropRect.top = 0;
            cropRect.bottom = exportParams.mHeight;
            request.setCropRect(cropRect);
        }
        // A video source (mp4 or insv) exported to a still (jpeg or insp) gets seek position 0.5f;
        // every other pairing leaves the seek position unset.
        if (SystemUtils.isMp4OrInsv(exportParams.mSourcePath) && SystemUtils.isJpegOrInsp(exportParams.mTargetPath)) {
            request.setSeekPosition(0.5f);
        }
        sLogger.i("request: " + request.toString());
        return request;
    }
}
