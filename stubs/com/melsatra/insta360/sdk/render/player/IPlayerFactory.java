// Stand-in for the renderer SDK's player factory (com.melsatra.insta360.sdk.render, maker's GL panorama
// renderer, not published): builds the player that feeds the video texture.
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public interface IPlayerFactory {

    ISurfacePlayer createPlayer(Context context);

    /**
     * Plays through {@link SurfacePlayer}, a clock that walks the position of the loaded video.
     */
    class DefaultPlayerFactory implements IPlayerFactory {
        @Override
        public ISurfacePlayer createPlayer(Context context) {
            return new SurfacePlayer();
        }
    }
}
