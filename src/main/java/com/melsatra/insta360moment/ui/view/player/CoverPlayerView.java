/*
 * Shows a moment's media in a player that stops on a chosen frame and exports that frame as a
 * cover image. Each load seeks to a position, either a saved one or zero, and every seek
 * completion pauses playback and notifies the listener. When restore parameters are given for a
 * panorama, the saved rotation, field of view and camera distance are applied before the seek. A
 * secondary planar model is built alongside the main model, and export() renders it offscreen at
 * the source's full size. The export result code is 0 on success and -9999 on failure.
 */
package com.melsatra.insta360moment.ui.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.util.Logger;

import java.io.File;
import java.io.IOException;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverPlayerView extends BasePlayerView {

    private static Logger sLogger = Logger.getLogger(CoverPlayerView.class);

    /**
     * Callbacks to the host: the export result with its path and code, and each time a seek has
     * finished and playback is paused.
     */
    public interface ICoverPlayerViewListener {
        void onCoverSourceExported(String path, int retCode);
        void onCoverSeekComplete();
    }

    /**
     * Saved view state for reopening a cover; it is applied only when set through the two-argument
     * playAirWork.
     */
    public static class RestoreStateParams {
        public Matrix4 mExtraMatrix;
        public double mDistance;
        public double mFov;
        public int mSeekPosition;
    }

    private PlanarRenderModel mPlanarRenderModel;
    private RestoreStateParams mRestoreStateParams;

    private ICoverPlayerViewListener mCoverPlayerViewListener;

    public CoverPlayerView(Context context) {
        super(context);
    }

    public CoverPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDestroy() {
        // The seek listener is cleared before base teardown so its callback, which refers to this
        // view, cannot pause or notify after destruction.
        mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(null);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected void applyLoadSourceListener() {
        mRenderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource src) {
                sLogger.d("loadSourceFinish");
                // The listener is installed before any seekTo below, so the first seek's
                // completion is caught. Every completed seek pauses, which leaves a still frame to
                // pick as the cover.
                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(new ISurfacePlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(ISurfacePlayer mediaPlayer) {
                        mIsUserPaused = true; // 标记用户暂停
                        mediaPlayer.pause();

                        if (mCoverPlayerViewListener != null) {
                            mCoverPlayerViewListener.onCoverSeekComplete();
                        }
                    }
                });
                if (mRestoreStateParams != null) {
                    if (mPlayAsPanorama) {
                        CoverParametersConverter.LocalParameters localParameters = convertParams(mRestoreStateParams);
                        // The orientation is reset to an identity quaternion so the restored
                        // matrix alone defines the view rotation.
                        mGestureController.getHolder(0).setOrientation(new Quaternion());
                        mGestureController.getHolder(0).setRotation(localParameters.matrix);
                        // The restored values are clamped to the strategy's limits for index 0;
                        // for example, a saved fov of 150 with a max of 120 is applied as 120.
                        mRenderModel.getCamera().setFieldOfView(Math.min(localParameters.fov, mRenderer.getRenderEffectStrategy().getMaxFov(0)));
                        mRenderModel.getCamera().setZ(Math.min(localParameters.distance, mRenderer.getRenderEffectStrategy().getMaxCameraDistance(0)));
                        mRenderer.getTextureHolder().getPlayerDelegate().seekTo(mRestoreStateParams.mSeekPosition);
                    } else {
                        mRenderer.getTextureHolder().getPlayerDelegate().seekTo(mRestoreStateParams.mSeekPosition);
                    }
                } else {
                    // Without restore parameters, playback always starts at the first frame.
                    mRenderer.getTextureHolder().getPlayerDelegate().seekTo(0);
                }
            }

            @Override
            public void loadSourceError(SourceException exception) {

            }
        });
    }

    @Override
    protected RenderModel getRenderModel(String textureParam) {
        ISource sources = SourceFactory.create(AirApplication.getInstance(), mUrl);
        // Sources with an offset get the stitching planar model. Other sources get a flat plane 4
        // units wide, with height set by the aspect ratio. For example, 1920x1080 gives aspect
        // 1.777… and a height of 2.25.
        if (sources != null && sources.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(textureParam);
        } else {
            int sourceWidth = sources.getWidth();
            int sourceHeight = sources.getHeight();
            float planarAspectRatio = sourceWidth * 1.0f / sourceHeight;
            mPlanarRenderModel = new PlanarModel(textureParam, 4f, 4f / planarAspectRatio);
            // Auto-adaptive camera is enabled only for the flat PlanarModel, not for the stitch
            // model.
            mPlanarRenderModel.setCameraAutoAdaptive(true);
        }
        // The planar model is only stored for thumbnail and export use; the returned main model
        // comes from the base class.
        return super.getRenderModel(textureParam);
    }

    @Override
    protected BaseScreen getRenderScreen(String textureParam) {
        ThumbnailScreen baseScreen = new ThumbnailScreen();
        baseScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int projectionMatrixWidth, int projectionMatrixHeight) {
                // The thumbnail layer sits at the origin, half the projection width wide and a
                // quarter of it high, so a width of 1080 yields a 540x270 layer with a 2:1 ratio.
                return new BaseScreen.RenderLayer(0, 0, projectionMatrixWidth / 2, projectionMatrixWidth / 4);
            }
        });
        return baseScreen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        IRenderEffectStrategy renderEffectStrategy;
        // Panoramas always use LittleStarStrategy. When restoring, degreeX is zeroed so the
        // restored rotation matrix is not combined with the strategy's default tilt.
        if (mPlayAsPanorama) {
            if (mRestoreStateParams != null) {
                renderEffectStrategy = new LittleStarStrategy();
                ((LittleStarStrategy) renderEffectStrategy).setDegreeX(0);
            } else {
                renderEffectStrategy = new LittleStarStrategy();
            }
        } else {
            renderEffectStrategy = super.getRenderInitEffectStrategy();
        }
        return renderEffectStrategy;
    }

    public void export(final String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent directories are created so the capture can write to path.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // With anti-shake, the stabilising orientation of layer 1 is turned into a UV matrix and
        // baked into the export. Otherwise an identity matrix replaces any post matrix left from
        // an earlier export.
        if (isAntiShakeEnabled()) {
            Quaternion quaternion = mRenderer.getRenderModel().getLayerAt(1).getOrientation();
            Matrix4 matrix4d = ShareUtils.toUVMatrix(quaternion);
            mPlanarRenderModel.setPostMatrix(matrix4d);
        } else {
            Matrix4 matrix4d = new Matrix4();
            mPlanarRenderModel.setPostMatrix(matrix4d);
        }

        ISource sources = SourceFactory.create(AirApplication.getInstance(), mUrl);
        // Capture size is taken from the source's own dimensions, so the cover has the media's
        // resolution, not the view's.
        mRenderer.renderAndCapture(sources.getWidth(), sources.getHeight(), mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess() {
                try {
                    // Panorama metadata is added to the written file; if that fails, the error is
                    // only printed and the listener still receives code 0.
                    PanoInfo.writeImagePanoramaInfo(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(path,0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, -9999);
                }
            }
        });
    }

    public void playAirWork(AirWork airWork, RestoreStateParams restoreStateParams) {
        // The parameters are stored before delegating so that loadSourceFinish and
        // getRenderInitEffectStrategy see them during this load.
        mRestoreStateParams = restoreStateParams;
        playAirWork(airWork);
    }

    /**
     * Returns null for null input, but the only caller passes a non-null value. Local parameters
     * are converted to the online form and back. The Euler angles are copied into a fresh array,
     * so the result is the local form rebuilt from distance, fov and Euler angles only.
     */
    private CoverParametersConverter.LocalParameters convertParams(RestoreStateParams restoreStateParams) {
        if (restoreStateParams == null) {
            return null;
        } else {
            CoverParametersConverter.LocalParameters localParameters = new CoverParametersConverter.LocalParameters();
            localParameters.distance = restoreStateParams.mDistance;
            localParameters.fov = restoreStateParams.mFov;
            localParameters.matrix = restoreStateParams.mExtraMatrix;
            CoverParametersConverter.OnlineParameters onlineParameters = new CoverParametersConverter.OnlineParameters();
            CoverParametersConverter.convertTo(localParameters, onlineParameters);
            CoverParametersConverter.OnlineParameters onlineParameters2 =
                    new CoverParametersConverter.OnlineParameters();
            onlineParameters2.distance = onlineParameters.distance;
            onlineParameters2.fov = onlineParameters.fov;
            onlineParameters2.euler = new double[]{
                    onlineParameters.euler[0],
                    onlineParameters.euler[1],
                    onlineParameters.euler[2]
            };
            CoverParametersConverter.LocalParameters localParameters2 =
                    new CoverParametersConverter.LocalParameters();
            CoverParametersConverter.convertFrom(onlineParameters2, localParameters2);
            return localParameters2;
        }
    }

    /**
     * Stored without any threading guard; callbacks read this field when a seek finishes or an
     * export completes.
     */
    public void setCoverPlayerViewListener(ICoverPlayerViewListener listener) {
        mCoverPlayerViewListener = listener;
    }
}
