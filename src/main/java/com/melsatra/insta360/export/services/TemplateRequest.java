package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera-move video of a panorama: the given render model played through a chain of frame
 * animations for the given duration.
 */
public class TemplateRequest extends Request {
    /** Type code of the perspective (camera-move) output. */
    private static final int TYPE_TEMPLATE = 110;

    private final Class<? extends RenderModel> mRenderModelClass;
    private final List<FrameAnimation> mFrameAnimations = new ArrayList<>();
    private int mFps = 30;
    private int mDuration;

    public TemplateRequest(Class<? extends RenderModel> renderModelClass) {
        super(TYPE_TEMPLATE);
        mRenderModelClass = renderModelClass;
    }

    public Class<? extends RenderModel> getRenderModelClass() {
        return mRenderModelClass;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * Output length in milliseconds.
     */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public List<FrameAnimation> getFrameAnimations() {
        return mFrameAnimations;
    }
}
