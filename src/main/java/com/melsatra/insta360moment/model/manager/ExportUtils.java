/*
 * Converts an AirWork's playback settings into renderer inputs for export: a post-transform matrix
 * from the gyro-auto setting and sticker data for the logo overlay.
 */
package com.melsatra.insta360moment.model.manager;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Logo;
import com.melsatra.insta360moment.ui.view.player.ApplyAttributeUtils;

import org.rajawali3d.math.Matrix4;

public class ExportUtils {

    /**
     * Returns a newly constructed Matrix4 unless gyro auto is on, in which case it returns the
     * work's own gyro matrix.
     */
    public static Matrix4 getPostMatrixFromAirWork(AirWork airWork) {
        Matrix4 postMatrix = new Matrix4();
        if (airWork.isGyroAutoEnabled()) {
            postMatrix = airWork.getGyroAutoMatrix();
        }
        return postMatrix;
    }

    /**
     * Returns null when the logo is disabled, so callers must accept a missing sticker.
     */
    public static StickerInfo getStickerInfoFromAirWork(AirWork airWork) {
        StickerInfo stickerInfo = null;
        if (airWork.isLogoEnabled()) {
            // The logo comes from the global manager's current selection, not from the AirWork.
            Logo logo = AirLogoManager.getInstance().getCurrentLogo();
            ApplyAttributeUtils.SourceType sourceType = ApplyAttributeUtils.getSourceType(airWork.getUrl());
            if (logo.isCustomLogo()) {
                // For a custom logo, the sticker fov is the logo angle scaled by 0.65 and
                // truncated. For example, an angle of 50 gives 32.5, which becomes 32.
                stickerInfo = StickerFactory.createStickerInfo(logo.getLogoId(), (int) (logo.getAngle() * 0.65),
                        ApplyAttributeUtils.getLogoVector(sourceType),
                        ApplyAttributeUtils.getLogoRotation(logo, sourceType),
                        logo.getAlpha(), true);
            } else {
                // Built-in logos always use this fixed fov. Vector, rotation and alpha come from
                // the work URL's source type, as in the custom branch.
                int frontEndScaleFov = 32;
                stickerInfo = StickerFactory.createStickerInfo(logo.getLogoResId(), frontEndScaleFov,
                        ApplyAttributeUtils.getLogoVector(sourceType),
                        ApplyAttributeUtils.getLogoRotation(logo, sourceType),
                        logo.getAlpha(), true);
            }
        }
        return stickerInfo;
    }
}
