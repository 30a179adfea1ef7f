package com.melsatra.insta360moment.ui.view.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.model.Logo;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * Applies a player setting to the renderer, its model or its controllers. Every method accepts the
 * state of a player that has no resources yet (null renderer or model) and then does nothing.
 */
public class ApplyAttributeUtils {

    private static final Logger sLogger = Logger.getLogger(ApplyAttributeUtils.class);

    /**
     * Name of the logo sticker in a model's sticker manager.
     */
    private static final String STICKER_NAME_LOGO = "logo";
    private static final String FILTER_STYLE = "style";
    private static final String FILTER_BEAUTY = "beauty";
    private static final String CONTROLLER_ANTISHAKE = VideoAntiShakeController.class.getSimpleName();

    /**
     * Built-in logos span this angle; custom ones 65% of their own angle (as exports do).
     */
    private static final int BUILT_IN_LOGO_ANGLE = 32;

    public enum SourceType {
        PHOTO,
        VIDEO
    }

    public static SourceType getSourceType(String url) {
        return url != null && SystemUtils.isJpegOrInsp(url) ? SourceType.PHOTO : SourceType.VIDEO;
    }

    /**
     * Where the logo sits: the nadir, the spot under the camera that the phone and hand cover.
     * Photos and videos are both shown upright, so both put it straight down.
     */
    public static Vector3 getLogoVector(SourceType sourceType) {
        return new Vector3(0, -1, 0);
    }

    /**
     * The logo's own rotation, in degrees, as the logo settings give it for either kind of source.
     */
    public static float getLogoRotation(Logo logo, SourceType sourceType) {
        return logo == null ? 0f : logo.getRotation();
    }

    public static void setGyroAutoMatrix(RenderModel renderModel, String url, Matrix4 matrix) {
        if (renderModel == null) {
            return;
        }
        renderModel.setGyroMatrix(matrix);
    }

    public static void setGyroManualMatrix(Matrix4 matrix, RenderModel renderModel) {
        if (renderModel == null) {
            return;
        }
        renderModel.setManualMatrix(matrix);
    }

    /**
     * Puts the logo on the model (a spherical sticker for spherical models, a flat one otherwise),
     * replacing any logo it had.
     */
    public static void setLogo(Logo logo, Context context, boolean spherical, String rendererId, RenderModel renderModel, String url) {
        if (renderModel == null || logo == null) {
            return;
        }
        SourceType sourceType = getSourceType(url);
        Vector3 center = getLogoVector(sourceType);
        float rotation = getLogoRotation(logo, sourceType);
        ISticker sticker;
        if (logo.isCustomLogo()) {
            float angle = (int) (logo.getAngle() * 0.65);
            sticker = spherical
                    ? StickerFactory.createSphericalSticker(context, rendererId, logo.getLogoId(), angle, center, rotation, logo.getAlpha(), true)
                    : StickerFactory.createPlanarSticker(context, rendererId, logo.getLogoId(), angle, center, rotation, logo.getAlpha(), true);
        } else {
            int resId = logo.getLogoResId();
            if (resId == 0) {
                sLogger.e("no picture for logo " + logo.getLogoId());
                return;
            }
            sticker = spherical
                    ? StickerFactory.createSphericalSticker(context, rendererId, resId, BUILT_IN_LOGO_ANGLE, center, rotation, logo.getAlpha(), true)
                    : StickerFactory.createPlanarSticker(context, rendererId, resId, BUILT_IN_LOGO_ANGLE, center, rotation, logo.getAlpha(), true);
        }
        renderModel.getStickerManager().addSticker(STICKER_NAME_LOGO, sticker);
    }

    public static boolean hasLogo(RenderModel renderModel) {
        return renderModel != null && renderModel.getStickerManager().hasSticker(STICKER_NAME_LOGO);
    }

    public static void removeLogo(RenderModel renderModel) {
        if (renderModel != null) {
            renderModel.getStickerManager().removeSticker(STICKER_NAME_LOGO);
        }
    }

    /**
     * A null filter, or the original, clears the look.
     */
    public static void setStyleFilter(StyleFilter styleFilter, Insta360PanoRenderer renderer) {
        if (renderer == null) {
            return;
        }
        renderer.setFilter(FILTER_STYLE, styleFilter == null ? null : styleFilter.newGPUImageFilter());
    }

    /**
     * Level 0 is off; level N uses beauty filter type N - 1, as exports do.
     */
    public static void setBeautyFilterLevel(int level, Insta360PanoRenderer renderer) {
        if (renderer == null) {
            return;
        }
        renderer.setFilter(FILTER_BEAUTY, level > 0 ? new BeautifyTypeFilter(renderer.getContext(), level - 1) : null);
    }

    /**
     * Anti-shake steadies the gyro layer of the model with the file's gyro samples; a file without
     * them cannot be steadied and the controller is not added.
     */
    public static void setAntishakeEnabled(boolean enabled, Insta360PanoRenderer renderer, RenderModel renderModel, VideoAntiShakeController controller) {
        if (renderer == null) {
            return;
        }
        if (enabled && controller != null && controller.isAvailable() && renderModel != null) {
            controller.setHolder(renderModel.getLayerAt(RenderModel.LAYER_GYRO));
            renderer.getControllerManager().addController(CONTROLLER_ANTISHAKE, controller);
        } else {
            renderer.getControllerManager().removeController(CONTROLLER_ANTISHAKE);
        }
    }

    public static void setRemovePurpleEnabled(boolean enabled, Insta360PanoRenderer renderer) {
        if (renderer != null) {
            renderer.setRemovePurpleEnabled(enabled);
        }
    }

    /**
     * The watermark is the app's video logo, drawn x and y pixels in from the bottom-right corner.
     */
    public static void setWatermarkEnabled(boolean enabled, Insta360PanoRenderer renderer, int x, int y) {
        if (renderer == null) {
            return;
        }
        if (enabled) {
            Bitmap watermark = BitmapFactory.decodeResource(renderer.getContext().getResources(), R.drawable.insta360_air_video_logo);
            renderer.setWatermark(watermark, x, y);
        } else {
            renderer.setWatermark(null, 0, 0);
        }
    }

    /**
     * With head tracking the phone's motion turns the view up and down, so dragging only turns it
     * sideways.
     */
    public static void setHeadTrackerEnabled(boolean enabled, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (headTrackerController != null) {
            headTrackerController.setEnabled(enabled);
        }
        if (gestureController != null) {
            gestureController.setVerticalEnabled(!enabled);
        }
    }

    /**
     * VR mode shows the view twice side by side in landscape and follows the head; leaving it gives
     * the activity its orientation back and restores the head tracker and gestures. Turning off a
     * mode that is not on changes nothing.
     */
    public static void setVRModeEnabled(boolean enabled, Activity activity, boolean headTrackerEnabled, Insta360PanoRenderer renderer,
                                        GestureController gestureController, HeadTrackerController headTrackerController, int orientation) {
        boolean wasStereo = renderer != null && renderer.isStereoMode();
        if (renderer != null) {
            renderer.setStereoMode(enabled);
        }
        if (enabled) {
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if (headTrackerController != null) {
                headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                headTrackerController.setEnabled(true);
            }
            if (gestureController != null) {
                gestureController.setEnabled(false);
            }
        } else if (wasStereo) {
            if (activity != null && activity.getRequestedOrientation() != orientation) {
                activity.setRequestedOrientation(orientation);
            }
            if (headTrackerController != null) {
                headTrackerController.setScreenOrientation(orientation);
            }
            setHeadTrackerEnabled(headTrackerEnabled, gestureController, headTrackerController);
            if (gestureController != null) {
                gestureController.setEnabled(true);
            }
        }
    }

    public static void setEffectStrategy(Insta360PanoRenderer renderer, IRenderEffectStrategy strategy, boolean animate) {
        if (renderer != null) {
            renderer.setRenderEffectStrategy(strategy, animate);
        }
    }
}
