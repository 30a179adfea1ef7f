// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). The renderer of a panorama view. There is no GL off the device: the
// stand-in keeps the scene state (model, camera, strategy, filters, watermark, controllers), loads
// the source through its SourceManager, runs render tasks on the main thread, draws a picture of a
// still in its PanoramaView, and captures to JPEG files with android.graphics.
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.ControllerManager;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.rajawali3d.math.Quaternion;

public class Insta360PanoRenderer {

    private final Context mContext;
    private final String mId = UUID.randomUUID().toString();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SeamlessWorker mSeamlessWorker = new SeamlessWorker();
    private final RenderModelScene mRenderModelScene = new RenderModelScene();
    private final ControllerManager mControllerManager = new ControllerManager();
    private final Map<String, Object> mFilters = new HashMap<>();
    private IRenderEffectStrategy mRenderEffectStrategy;
    private RenderModel mRenderModel;
    private BaseScreen mRenderScreen;
    private TextureHolder mTextureHolder;
    private SourceManager mSourceManager;
    private OnRenderListener mOnRenderListener;
    private FrameSink mFrameSink;
    private List<BaseScreen.RenderLayer> mLayers = Collections.emptyList();
    private boolean mRemovePurpleEnabled;
    private boolean mStereoMode;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private Bitmap mWatermark;
    private int mWatermarkX;
    private int mWatermarkY;
    private boolean mDestroyed;

    public Insta360PanoRenderer(Context context) {
        mContext = context;
    }

    public void init(IRenderEffectStrategy strategy, IPlayerFactory playerFactory, RenderModel renderModel, BaseScreen screen) {
        mRenderEffectStrategy = strategy != null ? strategy : new FishEyeStrategy();
        mRenderModel = renderModel;
        mRenderScreen = screen;
        PlayerDelegate playerDelegate = new PlayerDelegate(playerFactory.createPlayer(mContext));
        mTextureHolder = new TextureHolder(playerDelegate);
        mSourceManager = new SourceManager(playerDelegate, this::requestRender);
        applyStrategyToModel(mRenderModel);
    }

    public String getId() {
        return mId;
    }

    public Context getContext() {
        return mContext;
    }

    public SeamlessWorker getSeamlessWorker() {
        return mSeamlessWorker;
    }

    public RenderModelScene getRenderModelScene() {
        return mRenderModelScene;
    }

    public RenderModel getRenderModel() {
        return mRenderModel;
    }

    public BaseScreen getRenderScreen() {
        return mRenderScreen;
    }

    public ControllerManager getControllerManager() {
        return mControllerManager;
    }

    public TextureHolder getTextureHolder() {
        return mTextureHolder;
    }

    public SourceManager getSourceManager() {
        return mSourceManager;
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }

    public void setOnRenderListener(OnRenderListener listener) {
        mOnRenderListener = listener;
    }

    /**
     * Switches the camera to the strategy's view. The stand-in does not animate the change.
     */
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy, boolean animate) {
        if (strategy == null) {
            return;
        }
        mRenderEffectStrategy = strategy;
        applyStrategyToModel(mRenderModel);
        requestRender();
    }

    private void applyStrategyToModel(RenderModel model) {
        if (model == null || mRenderEffectStrategy == null) {
            return;
        }
        model.getCamera().setFieldOfView(mRenderEffectStrategy.getDefaultFov(0));
        model.getCamera().setZ(mRenderEffectStrategy.getDefaultCameraDistance(0));
        model.setOrientation(mRenderEffectStrategy.changeDefaultOrientation(new Quaternion()));
    }

    /**
     * Replaces the model, then loads the source into it; the callback runs on the main thread once
     * the new model is in place.
     */
    public void setRenderModelAndStartSource(final RenderModel renderModel, ISource source, final ACallback callback) {
        mRenderModel = renderModel;
        applyStrategyToModel(renderModel);
        mSourceManager.start(source);
        mMainHandler.post(() -> {
            if (!mDestroyed && callback != null) {
                callback.callback();
            }
        });
    }

    /**
     * Runs a task on the render thread (the main thread in this stand-in).
     */
    public void internalOfferTask(Runnable task) {
        mMainHandler.post(() -> {
            if (!mDestroyed) {
                task.run();
            }
        });
    }

    public void setFilter(String slot, Object filter) {
        synchronized (mFilters) {
            if (filter == null) {
                mFilters.remove(slot);
            } else {
                mFilters.put(slot, filter);
            }
        }
        requestRender();
    }

    public Object getFilter(String slot) {
        synchronized (mFilters) {
            return mFilters.get(slot);
        }
    }

    public void setRemovePurpleEnabled(boolean enabled) {
        mRemovePurpleEnabled = enabled;
        requestRender();
    }

    public boolean isRemovePurpleEnabled() {
        return mRemovePurpleEnabled;
    }

    /**
     * A picture drawn over the frame at (x, y) from the bottom-right corner; null removes it.
     */
    public void setWatermark(Bitmap watermark, int x, int y) {
        mWatermark = watermark;
        mWatermarkX = x;
        mWatermarkY = y;
        requestRender();
    }

    /**
     * Writes a w x h JPEG of the current source to the path (a still is scaled into it, a video
     * frame is the background colour) and reports on the main thread.
     */
    public void renderAndCapture(final int width, final int height, RenderModel model, final String path, final CaptureCallback callback) {
        mMainHandler.post(() -> {
            if (callback != null) {
                callback.onBeforeRender();
            }
            try {
                if (width <= 0 || height <= 0) {
                    throw new IllegalArgumentException("capture size " + width + "x" + height);
                }
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawColor(mRenderModelScene.getBackgroundColor() | 0xFF000000);
                drawSource(canvas, width, height);
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(file)) {
                    if (!frame.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                        throw new IOException("JPEG encoding failed");
                    }
                }
                frame.recycle();
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception | OutOfMemoryError e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * Draws the loaded still (if any) over the whole canvas, and the watermark.
     */
    void drawSource(Canvas canvas, int width, int height) {
        Bitmap preview = mSourceManager == null ? null : mSourceManager.getPreview();
        if (preview != null && !preview.isRecycled()) {
            canvas.drawBitmap(preview, null, new Rect(0, 0, width, height), null);
        }
        Bitmap watermark = mWatermark;
        if (watermark != null && !watermark.isRecycled()) {
            int left = width - watermark.getWidth() - mWatermarkX;
            int top = height - watermark.getHeight() - mWatermarkY;
            canvas.drawBitmap(watermark, left, top, null);
        }
    }

    /**
     * One frame: queued model tasks run, the listener is told before and after drawing.
     */
    public void onDrawFrame(Canvas canvas, int width, int height) {
        if (mDestroyed) {
            return;
        }
        OnRenderListener listener = mOnRenderListener;
        if (listener != null) {
            listener.onRenderBefore();
        }
        if (mRenderModel != null) {
            mRenderModel.runPendingTasks();
        }
        mTextureHolder.consumeForceUpdateTexture();
        canvas.drawColor(mRenderModelScene.getBackgroundColor());
        drawSource(canvas, width, height);
        if (listener != null) {
            listener.onRenderAfter();
        }
    }

    /**
     * Stereo (VR glasses) mode draws every layer twice, once in each half of the surface.
     */
    public void setStereoMode(boolean stereoMode) {
        mStereoMode = stereoMode;
        updateLayers();
        requestRender();
    }

    public boolean isStereoMode() {
        return mStereoMode;
    }

    private void updateLayers() {
        if (mRenderScreen == null || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
            return;
        }
        if (!mStereoMode) {
            mLayers = mRenderScreen.createLayers(mSurfaceWidth, mSurfaceHeight);
            return;
        }
        int half = mSurfaceWidth / 2;
        List<BaseScreen.RenderLayer> layers = new java.util.ArrayList<>();
        for (BaseScreen.RenderLayer layer : mRenderScreen.createLayers(half, mSurfaceHeight)) {
            layers.add(layer);
            layers.add(new BaseScreen.RenderLayer(layer.x + half, layer.y, layer.width, layer.height));
        }
        mLayers = layers;
    }

    public void onSurfaceSizeChanged(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        updateLayers();
        OnRenderListener listener = mOnRenderListener;
        if (listener != null) {
            listener.onRenderSurfaceSizeChanged(width, height);
        }
    }

    public List<BaseScreen.RenderLayer> getLayers() {
        return mLayers;
    }

    /**
     * The view the renderer draws in asks for frames through this.
     */
    public void setFrameSink(FrameSink frameSink) {
        mFrameSink = frameSink;
    }

    public void requestRender() {
        FrameSink sink = mFrameSink;
        if (sink != null && !mDestroyed) {
            sink.requestFrame();
        }
    }

    public void onDestroy() {
        mDestroyed = true;
        mControllerManager.destroy();
        if (mTextureHolder != null) {
            mTextureHolder.getPlayerDelegate().closeVideo();
        }
        if (mSourceManager != null) {
            mSourceManager.release();
        }
        mSeamlessWorker.release();
        mFrameSink = null;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public interface FrameSink {
        void requestFrame();
    }

    public interface OnRenderListener {
        void onRenderBefore();

        void onRenderAfter();

        void onRenderSurfaceSizeChanged(int width, int height);
    }
}
