/*
 * Plays video through the native VREngine on an OpenGL ES 2.0 surface. The constructor sets up EGL
 * and a renderer that redraws continuously, then initView sends the display settings to the
 * engine. On the GL thread, MyRenderer resets engine GL resources when the surface is created,
 * resizes on surface changes, and each frame notifies the update listener before rendering one or
 * two scenes. Playback calls (start, pause, seek, stop) and settings (field of view, gyro, glass
 * mode, head rotation) go straight to VREngine from the UI side. Touches go to the gesture
 * controller, whose single-tap callback is forwarded to the tap listener.
 */
package com.melsatra.insta360moment.ui.view.crystalplayer;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.melsatra.insta360moment.ui.player.crystalview.CrystalGestureTrackController;
import com.melsatra.insta360moment.ui.player.crystalview.CrystalHeadTrackController;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.weltatra.admin.lib.VREngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CrystalPlayerView extends GLSurfaceView {

    /**
     * Starts true and only setGyroEnable changes it; initView's CfgSetSensorMode(false) matches
     * this default because setGyroEnable passes the negated flag.
     */
    private boolean mIsGyroEnable = true;
    /**
     * Field of view in degrees, loaded from preferences in initView and kept in step with the
     * stored preference and the engine by setFov.
     */
    private float mFov;
    private MyRenderer mRenderer;
    CrystalGestureTrackController mGestureController;
    CrystalHeadTrackController mHeadController;

    private IOnSingleTapUp mSingleTapUpListener;

    public CrystalPlayerView(Context context) {
        super(context);

        // Requests 8-bit red, green, blue and alpha, no depth buffer and an 8-bit stencil buffer;
        // GLSurfaceView needs this and the client version set before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 8);
        setEGLContextClientVersion(2);

        mRenderer = new MyRenderer();
        setRenderer(mRenderer);
        // Render mode may only be set after setRenderer; continuous mode redraws without
        // requestRender, so onFrameUpdate fires on every frame.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        initView();

        mGestureController = new CrystalGestureTrackController(context);
        // The context is cast to Activity, so building this view with a non-Activity context
        // throws ClassCastException.
        mHeadController = new CrystalHeadTrackController((Activity) context);
        mGestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mSingleTapUpListener != null) {
                    mSingleTapUpListener.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });
    }

    private void initView() {
        setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        VREngine.SetVsyncType(10);
        VREngine.CfgSetGlassMode(false);
        VREngine.CfgSetSensorMode(false);

        // Falls back to 96 degrees when nothing is stored; setFov then writes the preference again
        // and converts the value for the engine.
        mFov = SharedPreferenceUtils.getFloat("crystal_fov", 96);
        setFov(mFov);
        VREngine.CfgSetUndistortParam(0.4f, 0);

        VREngine.CfgSetGlassViewPortScale(1.13f);
        VREngine.CfgSetGlassViewPortRotate(0);
        VREngine.CfgSetCenterBlackWidth(0);
    }

    public void setOnUpdateListener(IOnUpdateListener l) {
        mRenderer.setListener(l);
    }

    public void setSingleTapupListener(IOnSingleTapUp l) {
        mSingleTapUpListener = l;
    }

    private static class MyRenderer implements Renderer {

        IOnUpdateListener mListener;

        public void setListener(IOnUpdateListener l) {
            this.mListener = l;
        }

        /**
         * Runs on the GL thread once per frame; the listener is called before PreRender, so its
         * work happens on this thread ahead of drawing.
         */
        public void onDrawFrame(GL10 gl) {
            if (mListener != null) {
                mListener.onFrameUpdate();
            }
            VREngine.PreRender();
            if (VREngine.CfgGetGlassMode()) {
                // glass mode renders two scenes
                VREngine.RenderScene(1);
                VREngine.RenderScene(2);
            } else {
                VREngine.RenderScene(0);
            }
            VREngine.AftRender();
        }

        /**
         * GLSurfaceView calls this for each new EGL context, so engine GL resources are reset here
         * rather than once at construction.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            VREngine.ResetGLRes();
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            VREngine.ResizeMyGL(width, height);
            // The center offset is recomputed on every surface size change from a fixed constant
            // and the screen size in inches from SystemUtils, with 0 as the second argument.
            VREngine.CfgSetCenterOffset(VREngine.CfgComCenterOffsetVByPupiDis(2.3622048f, SystemUtils.getScreenInch()),0);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureController.onTouchEvent(event);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Engine GL resources are released before GLSurfaceView's own surface teardown runs.
        VREngine.ReleaseGLRes();
        super.surfaceDestroyed(holder);
    }

    public long getDuration() {
        return VREngine.GetMaxPos();
    }

    public long getCurrentDuration() {
        return VREngine.GetPos();
    }

    public void seekTo(long pMS) {
        VREngine.SeekPos(pMS, 0);
    }

    public boolean isPlaying() {
        return VREngine.IsPlaying();
    }

    public void pause(boolean pause) {
        VREngine.PauseVRV(pause);
    }

    public boolean isVREnabled() {
        return VREngine.CfgGetGlassMode();
    }

    public boolean getGyroEnable() {
        return mIsGyroEnable;
    }

    /**
     * The engine receives the inverse of the flag: enabling gyro calls CfgSetSensorMode(false),
     * and disabling it calls CfgSetSensorMode(true).
     */
    public void setGyroEnable(boolean enable) {
        mIsGyroEnable = enable;
        boolean disable = !mIsGyroEnable;
        VREngine.CfgSetSensorMode(disable);
    }

    /**
     * Unlike stop, this also destroys both controllers, which onTouchEvent and setVrMode still
     * reference afterwards.
     */
    public void destroy() {
        mGestureController.destroy();
        mHeadController.destroy();
        VREngine.StopVRV();
    }

    public void stop() {
        VREngine.StopVRV();
    }

    public void startPlay(String pPath) {
        VREngine.PlayVRV(pPath, "", 0, true, "");
    }

    public float getFov() {
        return mFov;
    }

    /**
     * Values outside 60 to 110 degrees inclusive are ignored with nothing changed. Accepted values
     * are saved and sent to the engine in radians: for example, 96 becomes 96 * pi / 180, about
     * 1.676.
     */
    public void setFov(float pFov) {
        if (pFov > 110f || pFov < 60f) {
            return;
        }
        mFov = pFov;
        SharedPreferenceUtils.setFloat("crystal_fov", mFov);
        VREngine.CfgSetFovV(mFov * (float) Math.PI / (float) 180);
    }

    public void setVrMode(boolean enabled) {
        // Turning VR mode on forces the gyro on; turning it off leaves the gyro setting as it was.
        mHeadController.lockLand(enabled);
        VREngine.CfgSetGlassMode(enabled);
        if (enabled) {
            setGyroEnable(true);
        }
    }

    public void setHeadRotation(int rotate) {
        // rotations 2 and 3 both use viewport rotation 3
        if (rotate == 2) {
            VREngine.CfgSetGlassViewPortRotate(3);
        } else if (rotate == 3) {
            VREngine.CfgSetGlassViewPortRotate(3);
        } else {
            VREngine.CfgSetGlassViewPortRotate(0);
        }
    }

    /**
     * Called from the GL thread at the start of every drawn frame, not on the UI thread.
     */
    public interface IOnUpdateListener {
        void onFrameUpdate();
    }

    public interface IOnSingleTapUp {
        void onSingleTapUp();
    }

}
