package com.melsatra.insta360moment.ui.view.player;

import android.content.Context;
import android.os.Bundle;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360moment.ui.freecapture.mode.Music;
import com.melsatra.insta360moment.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360moment.ui.freecapture.utils.AVFramePlayer;
import com.melsatra.insta360moment.ui.freecapture.utils.MusicChooseLocalConfig;

import java.util.ArrayList;

/**
 * Player of the free-capture preview: plays the source video as a panorama with the chosen
 * background music and reports the play position to its callback. getSaveData gives what the
 * export needs: the clip's data plus the current view as animation states and the music mix.
 */
public class FreeCapturePreviewPlayerView extends BasePlayerView {

    public interface OnFreeCapturePreviewCallback {
        void setAudioProgress();

        void setThumbValue(float value);

        void setTimeProgress(long nowDuration, long totalDuration);
    }

    /** View used when the renderer has not shown the source yet. */
    private static final double DEFAULT_FOV = 100;
    private static final double DEFAULT_DISTANCE = 0;

    private OnFreeCapturePreviewCallback mOnPreviewCallback;
    private Bundle mPlayerData = new Bundle();
    private final AVFramePlayer mAVFramePlayer;
    private Music mMusic;

    public FreeCapturePreviewPlayerView(Context context) {
        super(context);
        mAVFramePlayer = new AVFramePlayer(MusicChooseLocalConfig.getWeight());
    }

    public void setOnPreviewCallback(OnFreeCapturePreviewCallback callback) {
        mOnPreviewCallback = callback;
    }

    /**
     * Starts playing the clip of the bundle (see IFreeCapturePreviewContract.PreviewView
     * getBundleData) with the music chosen in the preferences.
     */
    public void setPlayerData(Bundle data) {
        mPlayerData = data == null ? new Bundle() : data;
        mMusic = MusicChooseLocalConfig.getMusicFromLocal();
        mAVFramePlayer.getINSBGMControler().setMusic(mMusic);
        setBasePlayerViewListener(new IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoPlaying() {
                mAVFramePlayer.getINSBGMControler().start();
                if (mOnPreviewCallback != null) {
                    mOnPreviewCallback.setAudioProgress();
                }
            }

            @Override
            public void onVideoPaused() {
                mAVFramePlayer.getINSBGMControler().pause();
            }

            @Override
            public void onVideoStopped() {
                mAVFramePlayer.getINSBGMControler().pause();
            }

            @Override
            public void onVideoProgressChanged(long progress, long duration) {
                if (mOnPreviewCallback != null && duration > 0) {
                    mOnPreviewCallback.setThumbValue(progress * 1f / duration);
                    mOnPreviewCallback.setTimeProgress(progress, duration);
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });
        String path = mPlayerData.getString("pano_fragment_source_file_path");
        if (path != null) {
            playSource(path);
        }
    }

    public AVFramePlayer getAVFramePlayer() {
        return mAVFramePlayer;
    }

    public String getMusicName() {
        return mMusic == null ? "" : mMusic.getName();
    }

    /**
     * The clip's data plus "animationStates" (the current view held from the start to the end of
     * the video), "bgmUrl", "bgmOffset", "bgmWeight" and "screenResolution" (16:9 unless set).
     */
    public Bundle getSaveData() {
        Bundle data = new Bundle(mPlayerData);
        double fov = DEFAULT_FOV;
        double distance = DEFAULT_DISTANCE;
        if (mRenderer != null && mRenderer.getRenderModel() != null) {
            fov = getFov();
            distance = getDistance();
        }
        ArrayList<AnimationState> states = new ArrayList<>();
        AnimationState start = new AnimationState(fov, distance, 0, 0);
        start.setTime(0);
        AnimationState end = start.clone();
        end.setTime(mPlayerData.getLong("videoDuration"));
        states.add(start);
        states.add(end);
        data.putSerializable("animationStates", states);
        data.putString("bgmUrl", mMusic == null ? "" : mMusic.getUrl());
        data.putLong("bgmOffset", 0L);
        data.putFloat("bgmWeight", mAVFramePlayer.getINSBGMControler().getWeight());
        if (data.getSerializable("screenResolution") == null) {
            data.putSerializable("screenResolution", ScreenResolution._16X9);
        }
        return data;
    }

    @Override
    public void onDestroy() {
        mAVFramePlayer.release();
        super.onDestroy();
    }
}
