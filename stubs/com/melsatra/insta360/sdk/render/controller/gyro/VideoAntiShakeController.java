// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Anti-shake for a video: it reads the file's recorded gyro samples and,
// for a playback position, gives the rotation that cancels the camera's turn since the first sample.
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.content.Context;

import com.melsatra.extradata.ARObject;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;

public class VideoAntiShakeController {

    private final String mUrl;
    private final ISurfacePlayer mPlayer;
    private final boolean mHasGyroData;
    private Object3D mHolder;

    public VideoAntiShakeController(Context context, String url, ISurfacePlayer player) {
        mUrl = url;
        mPlayer = player;
        ARObject arObject = url == null ? null : ARObject.create(context, url);
        mHasGyroData = arObject != null && arObject.hasVideoGyroData();
    }

    /**
     * The node that is turned to steady the view.
     */
    public void setHolder(Object3D holder) {
        mHolder = holder;
    }

    public Object3D getHolder() {
        return mHolder;
    }

    public String getUrl() {
        return mUrl;
    }

    public ISurfacePlayer getPlayer() {
        return mPlayer;
    }

    /**
     * False when the file carries no gyro samples; the view then cannot be steadied.
     */
    public boolean isAvailable() {
        return mHasGyroData;
    }
}
