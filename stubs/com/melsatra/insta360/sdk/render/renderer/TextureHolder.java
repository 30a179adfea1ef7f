// Stand-in for the renderer SDK (com.melsatra.insta360.sdk.render, maker's GL panorama renderer, not
// published). Holds the source texture and the player that feeds video frames into it.
package com.melsatra.insta360.sdk.render.renderer;

import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

public class TextureHolder {

    private final PlayerDelegate mPlayerDelegate;
    private volatile boolean mForceUpdateTexture;

    TextureHolder(PlayerDelegate playerDelegate) {
        mPlayerDelegate = playerDelegate;
    }

    public PlayerDelegate getPlayerDelegate() {
        return mPlayerDelegate;
    }

    /**
     * The next frame uploads the texture even if the player reports no new frame.
     */
    public void setForceUpdateTexture(boolean force) {
        mForceUpdateTexture = force;
    }

    boolean consumeForceUpdateTexture() {
        boolean force = mForceUpdateTexture;
        mForceUpdateTexture = false;
        return force;
    }
}
