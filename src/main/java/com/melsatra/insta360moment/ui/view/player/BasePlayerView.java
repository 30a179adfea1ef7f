/*
 * A FrameLayout that hosts a panorama GL view and plays an image or video url, either as a
 * panorama or as a flat frame. A play request builds a source, then a background thread reads the
 * file's extra data (including video gyro data) and posts back to the main thread. There, play()
 * creates the GL view, renderer and controllers on first use, picks a render model and starts the
 * source. Each start runs resetSettings, which pushes per-work defaults and the kept VR,
 * head-tracker, watermark and effect state into the renderer. The host activity must forward
 * onResume, onPause and onDestroy, and a listener receives loading, playback and surface-size
 * events.
 */
package com.melsatra.insta360moment.ui.view.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.model.manager.AirLogoManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Logo;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.lang.ref.WeakReference;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;

public class BasePlayerView extends FrameLayout {
    private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);

    /**
     * Cast from the constructor's context, so the view must be created with an Activity context.
     * It is cleared in onDestroy.
     */
    protected Activity mActivity;

    protected PanoramaView mPanoramaView;
    protected RenderModel mRenderModel;
    protected Insta360PanoRenderer mRenderer;
    protected GestureController mGestureController;
    protected HeadTrackerController mHeadTrackerController;
    protected PlayerDelegate mPlayerDelegate;

    // play attributes
    protected AirWork mAirWork;
    /**
     * Url of the last request that reached play(), or null before any. onResume uses it to decide
     * whether there is anything to restore, and releaseFileExtras frees gyro data for it.
     */
    protected String mUrl;
    protected boolean mPlayAsPanorama;

    // switches
    protected boolean mIsDestoryed;
    protected boolean mIsLoadingExtraData;
    protected boolean mIsLoadingSource;
    /**
     * True from the end of createResources until destroyResources. play() creates resources only
     * when it is false, and onResume replays from scratch when it is false.
     */
    protected boolean mIsResourcesAvailable;
    /**
     * Set only by a user pause, so a lifecycle pause followed by onResume restarts playback but a
     * user pause stays paused.
     */
    protected boolean mIsUserPaused;

    /**
     * These fields hold the last values given to the setters below. Each play resets most of them
     * to the work's defaults, while watermark, head tracker, VR and the effect strategy keep their
     * stored values across plays.
     */
    protected boolean mIsGyroAutoEnabled;
    protected Matrix4 mGyroManualMatrix;
    protected boolean mIsLogoEnabled;
    protected StyleFilter mStyleFilter;
    protected int mBeautyFilterLevel;
    protected boolean mIsAntishakeEnabled;
    protected boolean mIsRemovePurpleEnabled;
    protected boolean mIsWatermarkEnabled;
    protected boolean mIsHeadTrackerEnabled;
    protected boolean mIsVREnabled;
    protected IRenderEffectStrategy mRenderEffectStrategy;

    private IBasePlayerViewListener mBasePlayerViewListener;
    /**
     * -2 means no orientation has been captured. createHeadTrackerController records the
     * activity's requested orientation here so that onDestroy can put it back.
     */
    protected int mActivityOrientation;
    // The latest request's loader; an older one that ends later does not play.
    private LoadExtraDataThread mLoadExtraDataThread;

    public BasePlayerView(Context context) {
        super(context);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BasePlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    protected void initView(Context context) {
        // Throws ClassCastException when the view is inflated with a non-Activity context such as
        // the application context.
        mActivity = (Activity) context;
        mUrl = null;
        mPlayAsPanorama = true;
        mIsDestoryed = false;
        mIsLoadingExtraData = false;
        mIsLoadingSource = false;
        mIsResourcesAvailable = false;
        mIsUserPaused = false;
        mIsVREnabled = false;
        mIsHeadTrackerEnabled = false;
        mIsWatermarkEnabled = false;
        // Sentinel checked in onDestroy: the activity orientation is restored only if resources
        // were created at least once.
        mActivityOrientation = -2;
    }

    //region ======================用于处理Activity生命周期======================

    public void onResume() {
        // Nothing has been requested yet, so there is no source to restore.
        if (mUrl == null) {
            return;
        }
        // Resources were destroyed or never made, so the full load path runs again. Replaying
        // through the AirWork, when there is one, brings its per-work settings back as well as its
        // url.
        if (!mIsResourcesAvailable) {
            if (mAirWork != null) {
                playAirWork(mAirWork);
            } else {
                playSource(mUrl, mPlayAsPanorama);
            }
        } else if (!mIsUserPaused) {
            // A pause that came from onPause has fromUser false, so playback resumes here. A user
            // pause keeps the video stopped.
            resume();
        }
    }

    public void onPause() {
        // Passing false marks this as a lifecycle pause, so the next onResume resumes playback.
        pause(false);
    }

    public void onDestroy() {
        // Renderer and view go first. mUrl is still set at this point, so releaseFileExtras frees
        // the gyro data of the current url.
        destroyResources();
        releaseFileExtras();

        if (mActivityOrientation != -2) {
            mActivity.setRequestedOrientation(mActivityOrientation);
        }

        mActivity = null;

        // Any play() still posted by a loader thread checks this flag and returns without
        // recreating resources.
        mIsDestoryed = true;
    }

    //endregion

    //region ======================初始化渲染======================

    protected void createResources() {
        // create
        mPanoramaView = new PanoramaView(mActivity);
        mPanoramaView.setBackgroundColor(getPanoramaViewBackgroundColor());
        mPanoramaView.setFrameRate(getRenderFrameRate());
        // In this mode GLSurfaceView draws only when a render is requested, not in a continuous
        // loop.
        mPanoramaView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mPanoramaView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Order matters: the gesture and head-tracker factories read mRenderer's render model, and
        // the apply steps attach to mRenderer, so the renderer must exist first.
        mRenderer = createRenderer();
        applyRenderer();

        mGestureController = createGestureController();
        applyGestureController();

        mHeadTrackerController = createHeadTrackerController();
        applyHeadTrackerController();

        applyPlayerDelegate();
        applyLoadSourceListener();
        applyOnRenderListener();

        // The GL view fills this layout, since its params are MATCH_PARENT both ways.
        addView(mPanoramaView);

        // Set last, so play() creates these objects only once until destroyResources clears the
        // flag.
        mIsResourcesAvailable = true;
    }

    protected Insta360PanoRenderer createRenderer() {
        Insta360PanoRenderer renderer = new Insta360PanoRenderer(AirApplication.getInstance());
        // The seamless worker is on unless the "setting_use_seamless" preference is stored as
        // false.
        boolean isUseSeamless = SharedPreferenceUtils.getBoolean("setting_use_seamless", true);
        renderer.getSeamlessWorker().setEnabled(isUseSeamless);
        // The model is built from the current mUrl and mPlayAsPanorama. On the first play, play()
        // has already stored both before this runs.
        renderer.init(getRenderInitEffectStrategy(), new IPlayerFactory.DefaultPlayerFactory(),
                getRenderModel(renderer.getId()), getRenderScreen(renderer.getId()));
        renderer.getRenderModelScene().setBackgroundColor(getRenderBackgroundColor());

        return renderer;
    }

    protected void applyRenderer() {
        mPanoramaView.setRenderer(mRenderer);
    }

    protected GestureController createGestureController() {
        GestureController gestureController = new GestureController(AirApplication.getInstance(), null);
        // Gestures drive the first layer of the render model. play() rebinds this whenever the
        // model type changes.
        gestureController.setHolders(mRenderer.getRenderModel().getLayerAt(0));
        gestureController.setCamera(isGestureControllerNeedCamera() ? mRenderer.getRenderModel().getCamera() : null);
        // Gestures work only in panorama mode. A flat frame gets a disabled controller.
        gestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
        gestureController.setVerticalEnabled(true);
        gestureController.setHorizontalEnabled(true);
        return gestureController;
    }

    protected boolean isGestureControllerNeedCamera() {
        return true;
    }

    protected boolean isGestureControllerEnabled() {
        return true;
    }

    protected void applyGestureController() {
        if (mGestureController != null) {
            mRenderer.getControllerManager().addController(
                    GestureController.class.getSimpleName(), mGestureController);
        }
    }

    protected HeadTrackerController createHeadTrackerController() {
        HeadTrackerController headTrackerController = new HeadTrackerController(mActivity);
        // Only spherical models are given to the head tracker. With a planar model it keeps no
        // holders.
        if (mRenderer.getRenderModel() instanceof SphericalRenderModel) {
            headTrackerController.setHolders(mRenderer.getRenderModel());
        }
        // Starts off. resetSettings later switches it from the stored head-tracker and VR flags.
        headTrackerController.setEnabled(false);
        // Records the orientation requested at creation time, which onDestroy restores when the
        // view is destroyed.
        mActivityOrientation = getSupportScreenOrientation();
        headTrackerController.setScreenOrientation(mActivityOrientation);
        return headTrackerController;
    }

    protected int getSupportScreenOrientation() {
        return mActivity.getRequestedOrientation();
    }

    protected void applyHeadTrackerController() {
        if (mHeadTrackerController != null) {
            mRenderer.getControllerManager().addController(HeadTrackerController.class.getSimpleName(), mHeadTrackerController);
        }
    }

    // can be override
    protected void applySecondaryRenderModel() {

    }

    protected void applyPlayerDelegate() {
        // The delegate belongs to the renderer's texture holder, so it is replaced each time
        // resources are recreated and cleared in destroyResources.
        mPlayerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();

        mPlayerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer iSurfacePlayer) {
                // Once the player is prepared, the texture is forced to refresh, playback starts
                // at once, and looping follows isLooping, which is true unless a subclass
                // overrides it.
                mRenderer.getTextureHolder().setForceUpdateTexture(true);
                iSurfacePlayer.start();
                iSurfacePlayer.setLooping(isLooping());
            }
        });

        // Each player state change is forwarded to the view listener when one is set. Without a
        // listener the events are dropped.
        mPlayerDelegate.setOnStateChangedListener(new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoPaused();
                }
            }

            @Override
            public void onStopped() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoStopped();
                }
            }

            @Override
            public void onPositionChanged(long position, long duration) {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onVideoProgressChanged(position, duration);
                }
            }
        });
    }

    public boolean isLooping() {
        return true;
    }

    protected void applyLoadSourceListener() {
        // Both outcomes clear the loading flag that play() set. An error is also reported to the
        // listener.
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource iSource) {
                setLoadingSource(false);
            }

            @Override
            public void loadSourceError(SourceException e) {
                sLogger.e("loadSourceError");
                setLoadingSource(false);
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onSourceLoadError();
                }
            }
        });
    }

    protected void applyOnRenderListener() {
        mRenderer.setOnRenderListener(new Insta360PanoRenderer.OnRenderListener() {
            @Override
            public void onRenderBefore() {

            }

            @Override
            public void onRenderAfter() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onRenderSurfaceSizeChanged(width, height);
                }
            }
        });
    }

    // can be override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new FishEyeStrategy();
    }

    // can be override
    protected RenderModel getRenderModel(String id) {
        // The model depends on mode, shape and source. Panorama with spherical shape gives a plain
        // sphere, or a stitch sphere when the source has offset data. A planar panorama gives an
        // adaptive plane, an image stitch plane, or a shader stitch plane for non-image sources
        // with offset data. A new source is built from mUrl on every call.
        RenderModel renderModel;
        ISource source = SourceFactory.create(AirApplication.getInstance(), mUrl);
        if (mPlayAsPanorama) {
            if (needSpherical()) {
                if (source == null || !source.hasOffset()) {
                    renderModel = new SphericalModel(id);
                } else {
                    renderModel = new SphericalStitchModel(id);
                }
            } else {
                if (source == null || !source.hasOffset()) {
                    PlanarModel planarModel = new PlanarModel(id);
                    planarModel.setAdaptiveSizeToSurface(true);
                    renderModel = planarModel;
                } else if (source.getType() == SOURCE_TYPE.IMAGE) {
                    renderModel = new PlanarStitchModel(id);
                } else {
                    renderModel = new ShaderPlanarStitchModel(id);
                }
            }
        } else {
            // A flat frame gets a plane 4 units wide, with height set by the aspect ratio. For
            // 1920x1080 the ratio is 1.778 and the height is 2.25. For 1080x1920 the ratio is
            // 0.5625 and the height is about 7.11.
            int width = source.getWidth();
            int height = source.getHeight();
            float ratio = width * 1f / height;
            PlanarModel planarModel = new PlanarModel(id, 4, 4 / ratio);
            planarModel.setAdaptiveSizeToSurface(true);
            planarModel.setCameraAutoAdaptive(true);
            renderModel = planarModel;
        }
        return renderModel;
    }

    // can be override
    protected BaseScreen getRenderScreen(String id) {
        return new SingleScreen();
    }

    // can be override
    protected boolean needSpherical() {
        return true;
    }

    // can be override
    protected float getRenderFrameRate() {
        return 60.0f;
    }

    // can be override
    protected int getPanoramaViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    // can be override
    protected int getRenderBackgroundColor() {
        return Color.TRANSPARENT;
    }

    //endregion

    //region ======================播放相关======================

    public void playSource(String url) {
        playSource(url, true);
    }

    public void playSource(String url, boolean playAsPanorama) {
        playSourceInner(null, url, playAsPanorama);
    }

    public void playAirWork(AirWork airWork) {
        playSourceInner(airWork, airWork.getUrl(), !airWork.isUnPanorama());
    }

    private void playSourceInner(AirWork airWork, String url, boolean playAsPanorama) {
        // If the factory cannot build a source for the url, the request is dropped silently and
        // the current playback continues.
        ISource source = SourceFactory.create(AirApplication.getInstance(), url);
        if (source == null) {
            return;
        }
        // mUrl still names the previous request here, so its gyro data is freed only when the url
        // really changes. The comparison ignores surrounding spaces, so "a.mp4" and " a.mp4 "
        // count as the same.
        if (mUrl != null && !mUrl.trim().equals("") && !mUrl.trim().equals(url.trim())) {
            releaseFileExtras();
        }
        // Replacing the field makes an older loader that finishes later skip its play() call. The
        // older thread is not stopped, only ignored.
        mLoadExtraDataThread = new LoadExtraDataThread(source, airWork, url, playAsPanorama, BasePlayerView.this);
        mLoadExtraDataThread.start();
    }

    /**
     * Runs on the main thread, posted by the loader thread once the file's extra data has been
     * read.
     */
    protected void play(ISource source, AirWork airWork, String url, boolean playAsPanorama) {
        if (mIsDestoryed) {
            return;
        }

        mAirWork = airWork;
        mUrl = url;
        mPlayAsPanorama = playAsPanorama;
        mIsUserPaused = false;
        // createRenderer reads the url and mode stored just above, so they must be set before this
        // call.
        if (!mIsResourcesAvailable) {
            createResources();
        }
        setLoadingSource(true);

        RenderModel newRenderModel = getRenderModel(mRenderer.getId());
        // The first play always takes this branch, because createResources built the renderer's
        // model from the same inputs. A matching model type is reused and only the source is
        // restarted. Settings and the after-replace hook then run at once.
        if (mRenderer.getRenderModel().typeEquals(newRenderModel)) {
            mRenderModel = mRenderer.getRenderModel();
            mRenderer.getSourceManager().start(source);
            resetSettings();
            afterRenderModelReplaced();
        } else {
            mRenderModel = newRenderModel;

            // A new model type means the controllers must be rebound to its first layer and camera
            // before the renderer switches to it.
            mGestureController.setHolders(mRenderModel.getLayerAt(0));
            mGestureController.setEnabled(mPlayAsPanorama && isGestureControllerEnabled());
            if (isGestureControllerNeedCamera()) {
                mGestureController.setCamera(mRenderModel.getCamera());
            } else {
                mGestureController.setCamera(null);
            }
            if (mRenderModel instanceof SphericalRenderModel) {
                mHeadTrackerController.setHolders(mRenderModel);
            }

            applySecondaryRenderModel();

            // Settings are applied to the new model before the swap. afterRenderModelReplaced runs
            // only in the renderer's callback, once the swap has finished.
            resetSettings();
            mRenderer.setRenderModelAndStartSource(mRenderModel, source, new ACallback() {
                @Override
                public void callback() {
                    afterRenderModelReplaced();
                }
            });
        }
    }

    /**
     * Without an AirWork the defaults are gyro off, identity matrices, logo off, original style,
     * beauty level 0, purple removal off and anti-shake off. Watermark, head tracker, VR and
     * strategy reuse the values already stored.
     */
    protected void resetSettings() {
        setGyroAutoEnabled(isGyroAutoEnabledDefault());
        setGyroManualMatrix(getGyroManualMatrixDefault());
        setLogoEnabled(isLogoEnabledDefault());
        setStyleFilter(getStyleFilterDefault());
        setBeautyFilterLevel(getBeautyFilterLevelDefault());
        setRemovePurpleEnabled(isRemovePurpleEnabledDefault());
        setAntishakeEnabled(isAntishakeEnabledDefault());
        setWatermarkEnabled(mIsWatermarkEnabled);
        // While VR is on, the head tracker is not set on its own, because setVREnabled receives
        // the stored head-tracker flag itself.
        if (!mIsVREnabled) {
            setHeadTrackerEnabled(mIsHeadTrackerEnabled);
        }
        setVREnabled(mIsVREnabled);
        // Before any strategy has been set this passes null, which the setter ignores, leaving the
        // init strategy in place.
        setRenderEffectStrategy(mRenderEffectStrategy, false);
    }

    // can be override
    protected void afterRenderModelReplaced() {

    }

    /**
     * Also called from the loader thread, so this listener callback can arrive off the main
     * thread.
     */
    protected void setLoadingExtraData(boolean isLoadingExtraData) {
        mIsLoadingExtraData = isLoadingExtraData;
        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onLoadExtraDataStatusChanged();
        }
    }

    public boolean isLoadingExtraData() {
        return mIsLoadingExtraData;
    }

    protected void setLoadingSource(boolean isLoadingSource) {
        sLogger.d("setLoadingSource " + isLoadingSource);
        mIsLoadingSource = isLoadingSource;
        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onSourceLoadStatusChanged();
        }
    }

    public boolean isLoadingSource() {
        return mIsLoadingSource;
    }

    public void seekTo(int milliSeconds) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.seekTo(milliSeconds);
        }
    }

    public void pause(boolean fromUser) {
        // Pausing a video that is not playing does nothing and leaves the user-pause flag
        // unchanged.
        if (mPlayerDelegate != null && mPlayerDelegate.isPlaying()) {
            mIsUserPaused = fromUser;
            mPlayerDelegate.pause();
        }
    }

    public void resume() {
        // Any successful resume clears the user-pause flag, so a later onResume resumes normally.
        if (mPlayerDelegate != null && !mPlayerDelegate.isPlaying()) {
            mIsUserPaused = false;
            mPlayerDelegate.resume();
        }
    }

    public void stop() {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.stop();
        }
    }

    public boolean isPlaying() {
        return mPlayerDelegate != null ? mPlayerDelegate.isPlaying() : false;
    }

    /**
     * apply new player info
     */
    public void resetPlayer() {
        // Destroys and then reinitialises the same player object so it picks up new player
        // settings. Nothing happens before resources exist.
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null) {
            mPlayerDelegate.getPlayer().destroy();
            mPlayerDelegate.getPlayer().initPlayer();
        }
    }

    public long getVideoCurrentPosition() {
        return mPlayerDelegate != null ? mPlayerDelegate.getCurrentPosition() : 0;
    }

    public long getVideoTotalDuration() {
        return mPlayerDelegate != null ? mPlayerDelegate.getDuration() : 0;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isSourceNull() {
        // True before the first play, after destroyResources, or while the renderer has no current
        // source.
        return mRenderer == null || mRenderer.getSourceManager().getCurrentSource() == null;
    }

    public void setVolume(float volumeValue) {
        if (mPlayerDelegate != null) {
            mPlayerDelegate.setVolume(volumeValue);
        }
    }

    public float getVolume() {
        return mPlayerDelegate != null ? mPlayerDelegate.getVolume() : 0;
    }

    public double getFov() {
        return mRenderer.getRenderModel().getCamera().getFieldOfView();
    }

    public double getDistance() {
        return mRenderer.getRenderModel().getCamera().getZ();
    }

    public GestureController getGestureController() {
        return mGestureController;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        mPanoramaView.setInterceptTouchEvent(interceptTouchEvent);
    }

    public void setCornerRadius(int radius) {
        SystemUtils.cropViewByCornerRadius(this, radius);
    }

    //endregion

    //region ======================销毁======================

    public void destroyResources() {
        // Listeners are detached before the renderer is destroyed, so no load or render callback
        // reaches this view during teardown.
        if (mRenderer != null) {
            mRenderer.getSourceManager().setOnLoadSourceListener(null);
            mRenderer.setOnRenderListener(null);
            mRenderer.onDestroy();
            mRenderer = null;
        }

        removeView(mPanoramaView);
        mPanoramaView = null;

        if (mPlayerDelegate != null) {
            mPlayerDelegate.setOnPreparedListener(null);
            mPlayerDelegate.setOnStateChangedListener(null);
            mPlayerDelegate = null;
        }

        // mUrl and mAirWork are kept, so onResume can rebuild everything and replay the same item.
        mRenderModel = null;
        mGestureController = null;
        mHeadTrackerController = null;
        mIsResourcesAvailable = false;
    }

    private void releaseFileExtras() {
        // Works on whatever mUrl holds at call time. From playSourceInner this is the previous
        // url, and from onDestroy it is the current one.
        ARObject arObject = ARObject.create(AirApplication.getInstance(), mUrl);
        if (arObject != null) {
            if (arObject.hasVideoGyroData()) {
                arObject.releaseVideoGyroData();
            }
        }
    }

    //endregion

    //region ======================实现各功能开关======================

    public boolean isGyroAutoEnabledDefault() {
        // Each of these defaults comes from the AirWork being played, with a neutral value when a
        // plain url is played.
        return mAirWork != null ? mAirWork.isGyroAutoEnabled() : false;
    }

    public Matrix4 getGyroAutoMatrixDefault() {
        return mAirWork != null ? mAirWork.getGyroAutoMatrix() : new
                Matrix4();
    }

    public void setGyroAutoEnabled(boolean isGyroAutoEnable) {
        mIsGyroAutoEnabled = isGyroAutoEnable;
        // Disabling sets an identity matrix, which removes any automatic gyro correction instead
        // of keeping the last one.
        if (isGyroAutoEnable) {
            ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, mUrl, getGyroAutoMatrixDefault());
        } else {
            ApplyAttributeUtils.setGyroAutoMatrix(mRenderModel, mUrl, new Matrix4());
        }
    }

    public boolean isGyroAutoEnabled() {
        return mIsGyroAutoEnabled;
    }

    public Matrix4 getGyroManualMatrixDefault() {
        return mAirWork != null ? mAirWork.getEulerMatrix() : new
                Matrix4();
    }

    public void setGyroManualMatrix(Matrix4 matrix4) {
        mGyroManualMatrix = matrix4;
        ApplyAttributeUtils.setGyroManualMatrix(matrix4, mRenderModel);
    }

    public Matrix4 getGyroManualMatrix4() {
        return mGyroManualMatrix;
    }

    public boolean isLogoEnabledDefault() {
        return mAirWork != null ? mAirWork.isLogoEnabled() : false;
    }

    public Logo getLogoDefault() {
        return AirLogoManager.getInstance().getCurrentLogo();
    }

    public void setLogoEnabled(boolean isLogoEnable) {
        mIsLogoEnabled = isLogoEnable;
        if (isLogoEnable) {
            // The logo is placed for the spherical or planar shape reported by needSpherical.
            // Disabling removes it only when the model already has one.
            ApplyAttributeUtils.setLogo(getLogoDefault(), AirApplication.getInstance(), needSpherical(), mRenderer.getId(), mRenderModel, mUrl);
        } else {
            if (ApplyAttributeUtils.hasLogo(mRenderModel)) {
                ApplyAttributeUtils.removeLogo(mRenderModel);
            }
        }
    }

    public boolean isLogoEnabled() {
        return mIsLogoEnabled;
    }

    public StyleFilter getStyleFilterDefault() {
        return mAirWork != null ? mAirWork.getStyleFilter() : StyleFilterOriginal.getInstance();
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        // Before resources exist, the value is dropped rather than stored. The same holds for the
        // other renderer-guarded setters below.
        if (mRenderer == null) {
            return;
        }
        mStyleFilter = styleFilter;
        ApplyAttributeUtils.setStyleFilter(mStyleFilter, mRenderer);
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    public int getBeautyFilterLevelDefault() {
        return mAirWork != null ? mAirWork.getBeautyFilterLevel() : 0;
    }

    public void setBeautyFilterLevel(int beautyFilterLevel) {
        if (mRenderer == null) {
            return;
        }
        mBeautyFilterLevel = beautyFilterLevel;
        ApplyAttributeUtils.setBeautyFilterLevel(beautyFilterLevel, mRenderer);
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }

    public boolean isAntishakeEnabledDefault() {
        return mAirWork != null ? mAirWork.isAntiShakeEnabled() : false;
    }

    public void setAntishakeEnabled(boolean isAntishakeEnabled) {
        if (mRenderer == null) {
            return;
        }
        mIsAntishakeEnabled = isAntishakeEnabled;
        // A new anti-shake controller is built for every call. It needs a player delegate, so it
        // can only be used after createResources.
        ApplyAttributeUtils.setAntishakeEnabled(isAntishakeEnabled, mRenderer, mRenderModel, getVideoAntishakeController());
    }

    public boolean isAntiShakeEnabled() {
        return mIsAntishakeEnabled;
    }

    public VideoAntiShakeController getVideoAntishakeController() {
        // Bound to the current url and the delegate's current player.
        return new VideoAntiShakeController(AirApplication.getInstance(), mUrl, mPlayerDelegate.getPlayer());
    }

    public boolean isRemovePurpleEnabledDefault() {
        return mAirWork != null ? mAirWork.isRemovePurpleBoundary() : false;
    }

    public void setRemovePurpleEnabled(boolean isRemovePurpleEnabled) {
        if (mRenderer == null) {
            return;
        }
        mIsRemovePurpleEnabled = isRemovePurpleEnabled;
        ApplyAttributeUtils.setRemovePurpleEnabled(isRemovePurpleEnabled, mRenderer);
    }

    public boolean isRemovePurpleEnabled() {
        return mIsRemovePurpleEnabled;
    }

    public void setWatermarkEnabled(boolean isWatermarkEnabled) {
        if (mRenderer == null) {
            return;
        }
        mIsWatermarkEnabled = isWatermarkEnabled;
        ApplyAttributeUtils.setWatermarkEnabled(isWatermarkEnabled, mRenderer, getWatermarkXOffset(), getWatermarkYOffSet());
    }

    public boolean isWatermarkEnabled() {
        return mIsWatermarkEnabled;
    }

    // can be override
    protected int getWatermarkXOffset() {
        return 0;
    }

    // can be override
    protected int getWatermarkYOffSet() {
        return 0;
    }

    public void setHeadTrackerEnabled(boolean isHeadTrackerEnable) {
        mIsHeadTrackerEnabled = isHeadTrackerEnable;
        // Head tracking takes effect only in panorama mode. The stored flag keeps the request, so
        // a later panorama play reapplies it through resetSettings.
        ApplyAttributeUtils.setHeadTrackerEnabled(mPlayAsPanorama && isHeadTrackerEnable, mGestureController, mHeadTrackerController);
    }

    public boolean isHeadTrackerEnabled() {
        return mIsHeadTrackerEnabled;
    }

    public void setVREnabled(boolean isVREnable) {
        mIsVREnabled = isVREnable;
        // As with head tracking, VR is forced off for flat frames but stays stored. The stored
        // head-tracker flag and the supported orientation are passed along for the switch.
        ApplyAttributeUtils.setVRModeEnabled(mPlayAsPanorama && isVREnable, mActivity, mIsHeadTrackerEnabled, mRenderer, mGestureController, mHeadTrackerController, getSupportScreenOrientation());
    }

    public boolean isVREnabled() {
        return mIsVREnabled;
    }

    public void setRenderEffectStrategy(IRenderEffectStrategy effectStrategy, boolean needAnimation) {
        // A null strategy is ignored, so the previous strategy stays both stored and applied.
        if (effectStrategy == null) {
            return;
        }
        mRenderEffectStrategy = effectStrategy;
        ApplyAttributeUtils.setEffectStrategy(mRenderer, effectStrategy, needAnimation);
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return mRenderEffectStrategy;
    }

    //endregion

    //region ======================回调======================

    public void setBasePlayerViewListener(IBasePlayerViewListener basePlayerViewListener) {
        mBasePlayerViewListener = basePlayerViewListener;
    }

    /**
     * Receives loading, playback and surface events. Playback events come from the player
     * delegate, and extra-data status can come from the loader thread.
     */
    public interface IBasePlayerViewListener {
        void onLoadExtraDataStatusChanged();

        void onSourceLoadStatusChanged();

        void onSourceLoadError();

        void onVideoPlaying();

        void onVideoPaused();

        void onVideoStopped();

        void onVideoProgressChanged(long progress, long duration);

        void onRenderSurfaceSizeChanged(int width, int height);
    }

    //endregion

    private static class LoadExtraDataThread extends Thread {
        private static final Logger sLogger = Logger.getLogger(BasePlayerView.class);
        /**
         * Held weakly so a pending load does not keep a discarded view alive. run() stops early
         * when the view has already been collected.
         */
        private WeakReference<BasePlayerView> mWeakBasePlayerView;
        private WeakReference<Boolean> mWeakPlayAsPanorama;
        private AirWork mAirWork;
        private String mUrl;
        private ISource mSource;

        private LoadExtraDataThread(ISource source, AirWork airWork, String url, Boolean playAsPanorama, BasePlayerView basePlayerView) {
            // Runs at the highest thread priority so that extra-data parsing delays the start of
            // playback as little as possible.
            setPriority(Thread.MAX_PRIORITY);
            mSource = source;
            mAirWork = airWork;
            mUrl = url;
            mWeakPlayAsPanorama = new WeakReference<>(playAsPanorama);
            mWeakBasePlayerView = new WeakReference<>(basePlayerView);
        }

        @Override
        public void run() {
            BasePlayerView basePlayerView = mWeakBasePlayerView.get();
            final Boolean playAsPanorama = mWeakPlayAsPanorama.get();
            final AirWork airWork = mAirWork;
            // When the view is already gone, the thread logs and exits without touching any
            // loading flags.
            if (basePlayerView == null || playAsPanorama == null) {
                sLogger.d("run error, params is null");
                sLogger.d("playAsPanorama is " + playAsPanorama);
                sLogger.d("basePlayerView is " + basePlayerView);
                return;
            }

            sLogger.d("load extra data started");
            basePlayerView.setLoadingExtraData(true);

            // If no extra-data object can be built, the loading flag is cleared and play() is
            // never posted, so this request does not play.
            ARObject arObject = ARObject.create(AirApplication.getInstance(), mUrl);
            if (arObject == null) {
                sLogger.e("load ExtraData failed : arObject is null");
                basePlayerView.setLoadingExtraData(false);
                return;
            }
            // Parsing happens between the start and stop of a sequential read. A full parse runs
            // only for fresh files, and gyro data is parsed only when the file has it and it is
            // not already loaded.
            arObject.startSequenctialRead();
            if (arObject.isFreshFile()) {
                arObject.syncParse();
            }
            if (arObject.hasVideoGyroData() && arObject.getVideoGyroData() == null) {
                arObject.syncParseVideoGyroData();
            }
            arObject.stopSequenctialRead();

            ISource source = SourceFactory.create(AirApplication.getInstance(), mUrl);
            source.getComment();

            sLogger.d("load extra data ended");
            basePlayerView.setLoadingExtraData(false);
            final BasePlayerView finalBasePlayerView = basePlayerView;
            // play() touches views and GL objects, so it is posted to the main looper rather than
            // run on this thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only the newest request may play. If another playSourceInner call replaced
                    // the loader meanwhile, this result is discarded.
                    if (finalBasePlayerView.mLoadExtraDataThread == LoadExtraDataThread.this) {
                        finalBasePlayerView.play(mSource, airWork, mUrl, playAsPanorama);
                    }
                }
            });
        }
    }

}
