/*
 * Turns one export request into a task that the batch image filter engine drives. The engine calls
 * onInit to fix the output size and seek position. It then reads the render model, effect
 * strategy, sticker, matrices and viewport geometry from this object, may merge the task with
 * compatible ones, and finally calls onTaskComplete. On success the output bytes are written to
 * the request's output path, panorama info and metadata copied from the input are added, and a
 * finish broadcast is sent; any other status sends a cancel or error broadcast instead. The task
 * map is shared with the creator, and the task removes itself from it when it completes.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

import com.melsatra.algorithm.Offset;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.CylinderRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.PerPlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarParallaxModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

/**
 * 图片batchImageFilter的任务实现类
 */
class BatchTaskImp extends BatchTask implements ITask {
    /**
     * 请求数据的描述
     */
    private Request mRequest;
    /**
     * Set to true in onInit and back to false at the start of onTaskComplete, whatever the status.
     */
    private boolean mIsRunning;
    /**
     * The context is held weakly, so getContext and every SourceFactory or ARObject call made here
     * get null once the context has been collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * The map is shared with the creator and keyed by the task itself. It is cleared of this task
     * and then set to null on completion, so later callbacks never touch it.
     */
    private Map mTaskMap;
    /**
     * Guards the three send methods so each task instance broadcasts at most one result, whichever
     * of finish, cancel or error comes first.
     */
    protected boolean mSendFlag;

    /**
     * The input path goes to BatchTask before anything else, and the extra metadata is parsed
     * synchronously during construction, so building a task blocks on that parse.
     */
    public BatchTaskImp(Context context, Map taskMap, Request request) {
        super(request.getInput());
        mContextRef = new WeakReference<Context>(context);
        mTaskMap = taskMap;
        mRequest = request;
        preLoadExtraData();
        Log.i("xym", "BatchTaskImp init:" + mRequest.toString());
    }

    /**
     * Parses only when the ARObject exists and has no extra metadata yet. The parse runs on the
     * constructing thread, so the metadata is ready before onTaskComplete copies version, GPS and
     * camera fields from the input.
     */
    private void preLoadExtraData() {
        ARObject arObject = ARObject.create(mContextRef.get(), mRequest.getInput());
        if (arObject != null && !arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * 确认是相同的任务
     * 用于合表任务
     */
    @Override
    public boolean onIsCompatibleWithTask(BatchTask task) {
        // Only BatchTaskImp instances can be compared; any other BatchTask subclass throws
        // ClassCastException here.
        BatchTaskImp newTask = (BatchTaskImp) task;
        return isSameRenderModel(newTask);
    }

    /**
     * 任务完成回调
     */
    @Override
    public void onTaskComplete(int status, byte[] outImgBuf) {
        // Cleared before any file work, so isRunning already reports false while the output is
        // being saved and annotated.
        mIsRunning = false;
        if (mTaskMap != null) {
            mTaskMap.remove(this);
        }
        // Status 0 is success. The order matters: the output file must exist before applyPanoInfo
        // and applyExtraInfo, because applyExtraInfo returns early when the output file is
        // missing.
        if (status == 0) {
            android.util.Log.i("Insta360", "task complete, result: " + status + ", out size: " + outImgBuf.length);
            saveOutputToFile(outImgBuf);
            applyPanoInfo();
            applyExtraInfo();
            sendFinish(mRequest.getId());
        } else if (status == -231) {
            sendCancel(mRequest.getId());
            android.util.Log.e("Insta360", "task cancel: " + status);
        } else {
            sendError(mRequest.getId(), status);
            android.util.Log.e("Insta360", "task failed: " + status);
        }
        // Dropping the map reference means a second completion call only removes from a null map
        // check and does not reach the shared map.
        mTaskMap = null;
    }

    /**
     * A null buffer writes nothing and leaves any existing file untouched. A write failure closes
     * the stream and rethrows as RuntimeException, which escapes onTaskComplete before pano info,
     * metadata or any broadcast.
     */
    private void saveOutputToFile(byte[] outImgBuf) {
        if (outImgBuf != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mRequest.getOutput());
                fos.write(outImgBuf);
            } catch (IOException e) {
                android.util.Log.e("Insta360", "failed to save file, path: " + mRequest.getOutput() + ": " + e);
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                throw new RuntimeException(e);
            }
            try {
                fos.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * When the crop rect equals the viewport, pano info is written only for planar types: square
     * or 2:1 output when the source has an offset, or 2:1 output from a non-NORMAL model without
     * an offset. For example, a 4000x2000 viewport with an equal crop and an offset gets pano
     * info, while 4000x3000 does not. When the crop and viewport differ, the request's
     * needPanoInfo flag decides.
     */
    private void applyPanoInfo() {
        ISource source = createSource();
        boolean hasOffset = source.hasOffset();
        if (getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()) {
            if (hasOffset && ARComposerConfig.isPlanarType(mRequest.getType())) {
                if (getViewportWidth() == getViewportHeight()) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                } else if (getViewportWidth() == getViewportHeight() * 2) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                }
            } else if (!hasOffset
                    && source.getModelType() != MODEL_TYPE.NORMAL
                    && ARComposerConfig.isPlanarType(mRequest.getType())
                    && getViewportWidth() == getViewportHeight() * 2) {
                ImageUtils.writePanoInfo(mRequest.getOutput());
            }
        } else {
            if (mRequest.needPanoInfo()) {
                ImageUtils.writePanoInfo(mRequest.getOutput());
            }
        }
    }

    /**
     * Any Throwable here is logged and swallowed, so a metadata failure still lets onTaskComplete
     * send the finish broadcast. The copy runs only when both files exist and both are images.
     * EXIF is copied from the input first, then extra data and request metadata are layered on
     * top.
     */
    private void applyExtraInfo() {
        try {
            if (!new File(mRequest.getInput()).exists() || !new File(mRequest.getOutput()).exists()) {
                return;
            }
            ISource input = SourceFactory.create(mContextRef.get(), mRequest.getInput());
            ISource output = SourceFactory.create(mContextRef.get(), mRequest.getOutput());
            if (input != null && output != null && input.getType() == SOURCE_TYPE.IMAGE && output.getType() == SOURCE_TYPE.IMAGE) {
                ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                writeExtraData();
                writeExifInfo();
            }
        } catch (Throwable e) {
            Log.e("error", "e:" + e);
        }
    }

    /**
     * The output is tagged with file type "stitch" and stamped with the current time as its export
     * time. Version, serial number, creation time, GPS, ip, camera type and firmware are copied
     * unchanged from the input.
     */
    private void writeExtraData() {
        ARObject input = ARObject.create(mContextRef.get(), mRequest.getInput());
        ARObject output = ARObject.create(mContextRef.get(), mRequest.getOutput());
        output.setFileType("stitch");
        output.setVersion(input.getVersion());
        output.setSerialNumber(input.getSerialNumber());
        output.setCreationTime(input.getCreationTime());
        output.setGps(input.getGps());
        output.setIp(input.getIp());
        output.setExportTime(System.currentTimeMillis());
        output.setCameraType(input.getCameraType());
        output.setFWVersion(input.getFWVersion());
        output.commit();
    }

    /**
     * Only the keys Make, Model, CreateTime and GPS are mapped; any other key skips the write
     * through continue. After each recognized key the accumulated meta is written again. GPS
     * values must be Gps objects and the others Strings, otherwise the cast throws and
     * applyExtraInfo swallows it.
     */
    private void writeExifInfo() {
        ImageUtils.ImageMeta imageMeta = new ImageUtils.ImageMeta();
        for (String key : mRequest.getMetadata().keySet()) {
            Object val = mRequest.getMetadata().get(key);
            if (key.equals("Make")) {
                imageMeta.exif.put("Exif.Image.Make", (String) val);
            } else if (key.equals("Model")) {
                imageMeta.exif.put("Exif.Image.Model", (String) val);
            } else if (key.equals("CreateTime")) {
                imageMeta.xmp.put("Xmp.GPano.SourceImageCreateTime", (String) val);
            } else if (key.equals("GPS")) {
                Gps gps = (Gps) val;
                ImageUtils.ExifDataTool.writeGps(imageMeta.exif, new ImageUtils.GpsData(gps.getLatitude(), gps.getLongitude(), gps.getAltitude()));
            } else {
                continue;
            }
            ImageUtils.writeImageMeta(mRequest.getOutput(), imageMeta);
        }
    }

    /**
     * 创建一个新的后处理filter
     */
    @Override
    public BatchImageFilter onCreateNewImageFilter() {
        // Each call returns a new filter instance, so no filter state is shared between tasks.
        return new BatchImageFilterProcessor();
    }

    @Override
    public void cancel() {
        // Cancelling a single batch task only logs. Cancellation reaches this class only as status
        // -231 in onTaskComplete.
        android.util.Log.e("error", "The batch task can't cancel for single");
    }

    @Override
    public int onInit() {
        mIsRunning = true;
        // 图片合成需对齐4
        targetWidth = getFboWidth() / 4 * 4;
        targetHeight = getFboHeight() / 4 * 4;
        // The suffix check is case-insensitive, so both "out.PNG" and "out.png" select png. Any
        // other suffix keeps the base class's targetFormat.
        if (mRequest.getOutput().toLowerCase().endsWith("png"))
            targetFormat = "png";
        android.util.Log.i("BatchTaskImp", "targetWidth:" + targetWidth + " targetHeight:" + targetHeight);
        // The seek position comes from the request and is applied once here, before rendering
        // starts.
        setPos(mRequest.getSeekPosition());
        android.util.Log.i("BatchTaskImp", "getSeekPosition:" + mRequest.getSeekPosition());
        return 0;
    }

    public Matrix4 getPreMatrix() {
        return mRequest.getPreMatrix();
    }

    /**
     * For video sources the matrix is decoded per frame from the gyro data at ptsUs. Images, and
     * frames with no gyro value, fall back to the request's fixed post matrix. A new source and a
     * new decoder are built on every call.
     */
    public Matrix4 getPostMatrix(long ptsUs) {
        Matrix4 matrix4;
        ISource source = createSource();
        if (source.getType() == SOURCE_TYPE.VIDEO) {
            GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(mContextRef.get(), mRequest.getInput());
            float[] value = decoder.getMatrix(ptsUs,true);
            if (value != null) {
                matrix4 = getMatrix(value, decoder);
                android.util.Log.i("xym", "matrix4:" + matrix4 + " framePtsUs:" + ptsUs);
            } else {
                matrix4 = mRequest.getPostMatrix();
            }
        } else {
            matrix4 = mRequest.getPostMatrix();
        }
        return matrix4;
    }

    /**
     * Builds the matrix from the decoded values. For 120-frame one-camera sources the rotation is
     * converted to the camera base before the transpose. Sources that are not one-camera then get
     * an element-wise sign flip.
     */
    private Matrix4 getMatrix(float[] value, GyroStabilizerDecoder decoder) {
        if (value == null) {
            new Matrix4();
        }
        Matrix4 matrix = new Matrix4(value);
        if (decoder.is120FrameOneCameraSource()) {
            matrix.setAll(decoder.focusedToCameraBaseRotation(matrix.getFloatValues()));
        }
        matrix.transpose();
        if (!decoder.isInsta360OneCameraSource()) {
            // element-wise sign flip for the axis conversion
            float[] signs = new float[16];
            signs[0] = 1.0f;
            signs[1] = 1.0f;
            signs[2] = -1.0f;
            signs[3] = 1.0f;
            signs[4] = 1.0f;
            signs[5] = 1.0f;
            signs[6] = -1.0f;
            signs[7] = 1.0f;
            signs[8] = -1.0f;
            signs[9] = -1.0f;
            signs[10] = 1.0f;
            signs[11] = 1.0f;
            signs[12] = 1.0f;
            signs[13] = 1.0f;
            signs[14] = 1.0f;
            signs[15] = 1.0f;
            // Each of the 16 values is multiplied by the sign at the same index. The matrix is
            // then rewritten from the scaled array, so the flip only takes effect through setAll.
            double[] values = matrix.getDoubleValues();
            for (int i = 0; i < 16; i++) {
                values[i] *= signs[i];
            }
            matrix.setAll(values);
        }
        return matrix;
    }

    public int getViewportWidth() {
        return mRequest.getWidth();
    }

    public int getViewportHeight() {
        return mRequest.getHeight();
    }

    /**
     * The FBO takes the crop rect's size, while the viewport takes the request's width and height.
     * onInit rounds the FBO size down to the output target.
     */
    public int getFboWidth() {
        return mRequest.getCropRect().getWidth();
    }

    public int getFboHeight() {
        return mRequest.getCropRect().getHeight();
    }

    /**
     * Shifts the viewport so the crop rect lands at the FBO origin. For example, crop left 100 and
     * bottom 1200 with a viewport height of 1080 give offsets of -100 and 120.
     */
    public int getViewportOffsetX() {
        return -mRequest.getCropRect().left;
    }

    public int getViewportOffsetY() {
        return mRequest.getCropRect().bottom - getViewportHeight();
    }

    /**
     * A fresh source is built on every call and given the request's offset. If that offset is
     * present and the input is 120fps video, it is replaced by its converted form. Callers
     * therefore compare or read hasOffset after this conversion.
     */
    public ISource createSource() {
        ISource source = SourceFactory.create(mContextRef.get(), mRequest.getInput());
        source.updateOffset(mRequest.getOffset());
        if (source.hasOffset() && MetaUtil.is120fpsVideo(mContextRef.get(), mRequest.getInput())) {
            source.updateOffset(Offset.normal2One120fps(source.getOffset()));
        }
        android.util.Log.i("fuckkkk", "update offset:" + source.getOffset());
        return source;
    }

    /**
     * Returns null when the request has no sticker. The sticker file is used only when resid is -1
     * and a file is set; otherwise resid is passed even if a file exists. Planar request types get
     * a planar sticker and all others a spherical one.
     */
    public ISticker createSticker(String id) {
        ISticker sticker = null;
        StickerInfo mStickerInfo = mRequest.getSticker();
        if (mStickerInfo != null) {
            if (ARComposerConfig.isPlanarType(mRequest.getType())) {
                sticker = mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null ?
                        StickerFactory.createPlanarSticker(
                                getContext(), id, mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                                mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode())
                        :
                        StickerFactory.createPlanarSticker(
                                getContext(), id, mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                                mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
            } else {
                sticker = mStickerInfo.getResid() == -1 && mStickerInfo.getFile() != null ?
                        StickerFactory.createSphericalSticker(
                                getContext(), id, mStickerInfo.getFile(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                                mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode())
                        :
                        StickerFactory.createSphericalSticker(
                                getContext(), id, mStickerInfo.getResid(), mStickerInfo.getAngle(), mStickerInfo.getCenter(),
                                mStickerInfo.getRotation(), mStickerInfo.getAlpha(), mStickerInfo.isLogoMode());
            }
        }
        return sticker;
    }

    public Context getContext() {
        return mContextRef.get();
    }

    public boolean useSeamless() {
        return mRequest.useSeamless();
    }

    /**
     * The first matching branch wins. A 120fps input with TYPE_PANO_PHOTO gets SlomoStrategy
     * before the planar check is reached. Type codes not listed fall to FishEyeStrategy, which is
     * given the request's fov and distance only when both are positive.
     */
    public IRenderEffectStrategy createRenderEffectStrategy() {
        IRenderEffectStrategy strategy;
        final int type = mRequest.getType();
        final double fov = mRequest.getFov();
        final double distance = mRequest.getDistance();
        android.util.Log.i("xxx", "in batch task imp");
        if (MetaUtil.is120fpsVideo(mContextRef.get(), mRequest.getInput()) && type == ARComposerConfig.TYPE_PANO_PHOTO) {
            strategy = new SlomoStrategy();
        } else if (ARComposerConfig.isPlanarType(type)) {
            strategy = new FishEyeStrategy();
        } else if (type == 108 || type == 109 || type == 110) {
            // Types 108 to 110 use the request's fov and distance directly as the normal values,
            // even when zero. The request's initial orientation replaces the default one whenever
            // it is set.
            strategy = new BaseRenderEffectStrategy() {
                @Override
                protected void initParams() {
                    mNormalFov = fov;
                    mNormalDistance = distance;
                }

                @Override
                public Quaternion changeDefaultOrientation(Quaternion origin) {
                    if (mRequest.getInitOrientation() != null)
                        return mRequest.getInitOrientation();
                    else
                        return super.changeDefaultOrientation(origin);
                }
            };
        } else if (type == 103 || type == 105) {
            // Custom parameters are used only when fov and distance are both positive; a zero or
            // negative value in either one selects the default constructor.
            if (fov > 0 && distance > 0) {
                strategy = new MagicBallStrategy(fov, distance);
            } else {
                strategy = new MagicBallStrategy();
            }
        } else if (type == 101 || type == 104) {
            if (fov > 0 && distance > 0) {
                strategy = new LittleStarStrategy(fov, distance, -1, -1, 0);
            } else {
                strategy = new LittleStarStrategy();
            }
        } else {
            if (fov > 0 && distance > 0) {
                strategy = new FishEyeStrategy(fov, distance);
            } else {
                strategy = new FishEyeStrategy();
            }
        }
        android.util.Log.i("xxx", "fkstrategy:" + strategy.getClass().getName());
        return strategy;
    }

    /**
     * Two tasks count as compatible when the type, offset presence after createSource and seamless
     * flag all match. Size, crop, input path and matrices are not compared. Each check builds two
     * new sources.
     */
    private boolean isSameRenderModel(BatchTaskImp newTask) {
        Request newRequest = newTask.getRequest();
        ISource newSource = newTask.createSource();
        if (newRequest.getType() == mRequest.getType()
                && newSource.hasOffset() == createSource().hasOffset()
                && newRequest.useSeamless() == mRequest.useSeamless()) {
            return true;
        }
        return false;
    }

    /**
     * The 120fps plus TYPE_PANO_PHOTO case is checked first and overrides the planar branch.
     * Planar sources with an offset pick a parallax model for square viewports, a double model
     * when the source comment is "stereo", and otherwise a shader or plain stitch model depending
     * on the video's default gyro setting.
     */
    public RenderModel createRenderModel(Insta360PanoRenderer renderer) {
        String id = renderer.getId();
        RenderModel model;
        ISource source = createSource();
        int modelType = mRequest.getType();
        if (MetaUtil.is120fpsVideo(mContextRef.get(), mRequest.getInput()) && modelType == ARComposerConfig.TYPE_PANO_PHOTO) {
            model = new SphericalStitchModel(renderer.getId());
        } else if (ARComposerConfig.isPlanarType(modelType)) {
            if (source.hasOffset()) {
                if (getViewportWidth() == getViewportHeight()) {
                    model = new PlanarParallaxModel(id);
                } else {
                    if (source.getComment() != null && source.getComment().equals("stereo"))
                        model = new DoublePlanarStitchModel(id);
                    else {
                        // Only video sources get a decoder. Images therefore always use
                        // PlanarStitchModel here, because applyGyroStabilizer stays false.
                        GyroStabilizerDecoder decoder = null;
                        if (source.getType() == SOURCE_TYPE.VIDEO)
                            decoder = new GyroStabilizerDecoder(mContextRef.get(), mRequest.getInput());
                        boolean applyGyroStabilizer = false;
                        if (decoder != null) {
                            applyGyroStabilizer = decoder.isDefaultApplyed();
                        }
                        if (applyGyroStabilizer) {
                            model = new ShaderPlanarStitchModel(renderer.getId());
                        } else {
                            model = new PlanarStitchModel(renderer.getId());
                        }
                    }
                }
            } else {
                // 按视口宽高比与纹理宽高比的差值平移平面模型
                int width = source.getWidth();
                int height = source.getHeight();
                // Example: a 2000x1000 source gives rate 2 and a 4x2 plane; a 1920x1080 viewport
                // gives about 1.778. Top-bottom then shifts Y by -(4 - 2.25)/2 = -0.875, and
                // left-right shifts X by -(2 - 1.778), about -0.222. Equal rates or other model
                // types leave the plane centred.
                float compressionRate = width * 1.0f / height;
                float modelRate = getViewportWidth() * 1.0f / getViewportHeight();
                model = new PlanarModel(renderer.getId(), 4, 4 / compressionRate);
                if (modelRate != compressionRate) {
                    if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                        float virtualHeight = 4 / modelRate;
                        float offsetY = -(4 - virtualHeight) / 2;
                        model.setY(offsetY);
                    } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                        float virtualWidth = 1 * modelRate;
                        float offsetX = -(compressionRate - virtualWidth);
                        model.setX(offsetX);
                    }
                }
            }
        } else {
            // Type 109 builds a per-planar model and 108 a cylinder, with the angle passed as a
            // fraction of a full turn (180 degrees gives 0.5). Other non-planar types pick a
            // stitch model only when the source has an offset.
            if (modelType == 109) {
                model = new PerPlanarRenderModel(id, mRequest.getAngle() / 360.0f, mRequest.getRadius(), mRequest.getOffsetY());
            } else if (modelType == 108) {
                model = new CylinderRenderModel(id, mRequest.getAngle() / 360.0f, mRequest.getRadius(), mRequest.getOffsetY());
            } else {
                if (source.hasOffset()) {
                    model = new SphericalStitchModel(id);
                } else {
                    model = new SphericalModel(id);
                }
            }
        }
        return model;
    }

    /**
     * The lock plus flag make the first result broadcast final. The intent is limited to this
     * app's package, and getContext must still be live at this point.
     */
    protected void sendFinish(String id) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent finishIntent = new Intent();
                finishIntent.setAction("com.melsatra.insta360.export.FINISH");
                finishIntent.putExtra("id", id);
                finishIntent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(finishIntent);
                mSendFlag = true;
            }
        }
    }

    protected void sendCancel(String id) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent cancelIntent = new Intent();
                cancelIntent.setAction("com.melsatra.insta360.export.CANCEL");
                cancelIntent.putExtra("id", id);
                cancelIntent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(cancelIntent);
                mSendFlag = true;
            }
        }
    }

    /**
     * Same one-shot rule as sendFinish. The error extra carries the raw status passed to
     * onTaskComplete.
     */
    protected void sendError(String id, int error) {
        synchronized (this) {
            if (!mSendFlag) {
                Intent errorIntent = new Intent();
                errorIntent.setAction("com.melsatra.insta360.export.ERROR");
                errorIntent.putExtra("id", id);
                errorIntent.putExtra("error", error);
                errorIntent.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(errorIntent);
                mSendFlag = true;
            }
        }
    }
}
