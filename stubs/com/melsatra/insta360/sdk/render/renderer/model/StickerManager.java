// Stand-in for the sticker registry of the renderer SDK (com.melsatra.insta360.sdk.render, not
// published): stickers by name, attached to the model's innermost node.
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.rajawali3d.Object3D;

public class StickerManager {

    private final RenderModel mModel;
    private final Map<String, ISticker> mStickers = new LinkedHashMap<>();

    StickerManager(RenderModel model) {
        mModel = model;
    }

    /**
     * A sticker under a name already in use replaces the old one.
     */
    public void addSticker(String name, ISticker sticker) {
        removeSticker(name);
        mStickers.put(name, sticker);
        if (sticker instanceof Object3D) {
            mModel.getLastNode().addChild((Object3D) sticker);
        }
    }

    public void removeSticker(String name) {
        ISticker old = mStickers.remove(name);
        if (old instanceof Object3D) {
            mModel.getLastNode().removeChild((Object3D) old);
        }
    }

    public ISticker getSticker(String name) {
        return mStickers.get(name);
    }

    public boolean hasSticker(String name) {
        return mStickers.containsKey(name);
    }
}
