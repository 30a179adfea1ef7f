package com.melsatra.insta360moment.mvp.contract;

import android.os.Bundle;

import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.IBaseView;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.ui.view.player.FreeCapturePreviewPlayerView;

import java.util.ArrayList;

import discreteseekbar.DiscreteSeekBar;

/**
 * Preview and export of a free-capture clip. The view is the screen itself (it is used as the
 * player's Context).
 */
public interface IFreeCapturePreviewContract {

    interface PreviewPresenter extends IBasePresenter {
        FreeCapturePreviewPlayerView getPlayerView();

        /**
         * Hides the music/video mix control when no music is chosen.
         */
        void setAudioMixtureVisiable();

        void setFcSeekbar();

        void onProgressChange(DiscreteSeekBar discreteSeekBar, int value);

        void export();

        void exportCancel();

        void exportManagerRegister();

        void exportManagerUnregister();

        /**
         * While exporting, back cancels the export; otherwise it closes the screen.
         */
        void pressBackBtn(boolean exportStatus);

        void setAudioProgress();

        void setThumbValue(float value);

        void setTimeProgress(long nowDuration, long totalDuration);
    }

    interface PreviewView extends IBaseView<PreviewPresenter> {
        /**
         * The clip to preview: "pano_fragment_source_file_path", "sections", "videoDuration",
         * "recordDuration", "screenResolution".
         */
        Bundle getBundleData();

        void finishActivity();

        void setAudioMixtureVisiable(int visibility);

        void setFcSeekbar(ArrayList<Section> sections);

        /**
         * Returns the music weight (0..1) the mix control now shows.
         */
        float onProgressChange(DiscreteSeekBar discreteSeekBar, int value);

        void export();

        void exportCancel();

        void setExportSucess(String path);

        void setExportFail(int errorCode);

        void setDialogProgressValue(Float ratio);

        void setAudioProgress();

        void setThumbValue(float value);

        void setTimeProgress(long nowDuration, long totalDuration);
    }
}
