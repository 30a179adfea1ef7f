// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). The view a renderer draws in (a GL surface on the device; a plain View
// here, drawn with the renderer's picture of the source). Touches go to the renderer's controllers.
package com.melsatra.insta360.sdk.render.view;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

public class PanoramaView extends View implements Insta360PanoRenderer.FrameSink {

    private Insta360PanoRenderer mRenderer;
    private double mFrameRate = 60;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean mInterceptTouchEvent = true;

    public PanoramaView(Context context) {
        super(context);
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
        renderer.setFrameSink(this);
        if (getWidth() > 0 && getHeight() > 0) {
            renderer.onSurfaceSizeChanged(getWidth(), getHeight());
        }
    }

    public void setFrameRate(double frameRate) {
        mFrameRate = frameRate;
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    /**
     * GLSurfaceView.RENDERMODE_WHEN_DIRTY draws only when asked; RENDERMODE_CONTINUOUSLY draws at
     * the frame rate.
     */
    public void setRenderMode(int renderMode) {
        mRenderMode = renderMode;
        invalidate();
    }

    /**
     * When false the view lets touches through to the views behind it.
     */
    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        mInterceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public void requestFrame() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRenderer != null) {
            mRenderer.onSurfaceSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer == null || mRenderer.isDestroyed()) {
            return;
        }
        mRenderer.onDrawFrame(canvas, getWidth(), getHeight());
        if (mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            postInvalidateDelayed((long) (1000 / Math.max(1, mFrameRate)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInterceptTouchEvent) {
            return false;
        }
        if (mRenderer != null && !mRenderer.isDestroyed()) {
            mRenderer.getControllerManager().dispatchTouchEvent(event);
        }
        return true;
    }
}
