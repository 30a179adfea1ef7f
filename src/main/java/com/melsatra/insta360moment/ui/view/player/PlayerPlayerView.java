package com.melsatra.insta360moment.ui.view.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.math.Quaternion;

/**
 * The player of the player screen: a BasePlayerView that reports taps, keeps the field of view the
 * screen asks for within what the current view strategy allows, and can be told to start in VR.
 */
public class PlayerPlayerView extends BasePlayerView {

    private IPlayerPlayerViewListener mPlayerPlayerViewListener;
    /**
     * The orientation the activity asked for before any VR switch, given back when VR ends.
     */
    private final int mSupportScreenOrientation;

    public PlayerPlayerView(Context context) {
        super(context);
        mSupportScreenOrientation = mActivity.getRequestedOrientation();
    }

    public void setPlayerPlayerViewListener(IPlayerPlayerViewListener listener) {
        mPlayerPlayerViewListener = listener;
    }

    @Override
    protected int getSupportScreenOrientation() {
        return mSupportScreenOrientation;
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setOnGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPlayerPlayerViewListener != null) {
                    mPlayerPlayerViewListener.onTapUp();
                }
                return true;
            }
        });
        return gestureController;
    }

    /**
     * Clamped to the current strategy's limits; ignored before the first play.
     */
    public void setFov(double fov) {
        if (mRenderer == null || mRenderer.getRenderModel() == null) {
            return;
        }
        IRenderEffectStrategy strategy = mRenderer.getRenderEffectStrategy();
        double clamped = fov;
        if (strategy != null) {
            clamped = Math.max(strategy.getMinFov(0), Math.min(strategy.getMaxFov(0), fov));
        }
        mRenderer.getRenderModel().getCamera().setFieldOfView(clamped);
        mRenderer.requestRender();
    }

    /**
     * The turn the user gave the view, as {w, x, y, z}, so it can travel in an Intent; the
     * identity before the first play.
     */
    public double[] getHolderQuaternion() {
        Quaternion quaternion = mRenderer == null || mRenderer.getRenderModel() == null
                ? new Quaternion()
                : mRenderer.getRenderModel().getLayerAt(RenderModel.LAYER_GESTURE).getOrientation();
        return new double[]{quaternion.w, quaternion.x, quaternion.y, quaternion.z};
    }

    /**
     * Sets the VR state the next play starts with.
     */
    public void preSetVrEnable(boolean enable) {
        mIsVREnabled = enable;
    }

    public interface IPlayerPlayerViewListener {
        void onTapUp();
    }
}
