// Stand-in for the sticker API of the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published). Builds stickers and the info export requests carry.
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.rajawali3d.math.vector.Vector3;

/**
 * Builds planar or spherical stickers named from the renderer id and a counter shared by the whole
 * process, so no two names repeat; the Context is unused, and a sticker built from a file gets
 * resource id -1.
 */
public class StickerFactory {

    private static final AtomicInteger sCounter = new AtomicInteger();

    private static String newName(String rendererId) {
        return "sticker_" + rendererId + "_" + sCounter.incrementAndGet();
    }

    public static ISticker createPlanarSticker(Context context, String rendererId, String file, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return new PlanarStickerModel(newName(rendererId), -1, file, angle, center, rotation, alpha, logoMode);
    }

    public static ISticker createPlanarSticker(Context context, String rendererId, int resId, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return new PlanarStickerModel(newName(rendererId), resId, null, angle, center, rotation, alpha, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String rendererId, String file, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return new SphericalStickerModel(newName(rendererId), -1, file, angle, center, rotation, alpha, logoMode);
    }

    public static ISticker createSphericalSticker(Context context, String rendererId, int resId, float angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return new SphericalStickerModel(newName(rendererId), resId, null, angle, center, rotation, alpha, logoMode);
    }

    public static StickerInfo createStickerInfo(String file, int angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return new StickerInfo(-1, file, angle, center, rotation, alpha, logoMode);
    }

    public static StickerInfo createStickerInfo(int resId, int angle, Vector3 center, float rotation, float alpha, boolean logoMode) {
        return new StickerInfo(resId, null, angle, center, rotation, alpha, logoMode);
    }
}
