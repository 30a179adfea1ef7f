// Stand-in for the video player interface of the renderer vendor's fork of Rajawali (not in the published
// org.rajawali3d:rajawali artifact): a player that feeds a surface texture.
package org.rajawali3d.materials.textures;

public interface ISurfacePlayer {

    void start();

    void pause();

    void setLooping(boolean looping);

    /**
     * Releases the decoder; initPlayer makes the same object usable again.
     */
    void destroy();

    void initPlayer();

    interface OnPreparedListener {
        void onPrepared(ISurfacePlayer player);
    }

    interface OnStateChangedListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onPositionChanged(long position, long duration);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISurfacePlayer player);
    }
}
