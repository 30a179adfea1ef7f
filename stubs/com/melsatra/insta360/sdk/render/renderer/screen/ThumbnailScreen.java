// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). The main layer plus a thumbnail layer that shows a second (flat) model.
package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailScreen extends BaseScreen {

    private OnCustomLayersCallback mOnCustomLayersCallback;
    private PlanarRenderModel mThumbHolder;

    public void setOnCustomLayersCallback(OnCustomLayersCallback callback) {
        mOnCustomLayersCallback = callback;
    }

    public void setThumbHolder(PlanarRenderModel thumbHolder) {
        mThumbHolder = thumbHolder;
    }

    public PlanarRenderModel getThumbHolder() {
        return mThumbHolder;
    }

    /**
     * Without a callback the thumbnail takes the top-left quarter.
     */
    @Override
    public List<RenderLayer> createLayers(int viewPortWidth, int viewPortHeight) {
        List<RenderLayer> layers = new ArrayList<>();
        layers.add(new RenderLayer(0, 0, viewPortWidth, viewPortHeight));
        if (mThumbHolder != null) {
            layers.add(mOnCustomLayersCallback != null
                    ? mOnCustomLayersCallback.createThumbLayer(viewPortWidth, viewPortHeight)
                    : new RenderLayer(0, 0, viewPortWidth / 2, viewPortHeight / 2));
        }
        return layers;
    }

    public interface OnCustomLayersCallback {
        RenderLayer createThumbLayer(int viewPortWidth, int viewPortHeight);
    }
}
