/*
 * Pairs a bullet-time preview view with its presenter. The presenter plays an AirWork, exports
 * from a start position and an input video path with a render AnimationState, can cancel the
 * export, and builds seek-bar sections for a start and stop range. The view shows the export
 * dialog, progress as a float ratio, and the final status with a message.
 */
package com.melsatra.insta360moment.mvp.contract;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.IBaseView;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;

import java.util.ArrayList;

public interface IBulletTimePreviewContract {

    interface Presenter extends IBasePresenter {
        void export(long mStartPosition, String inputVideoPath, AnimationState animationState);

        void play(AirWork item);

        /**
         * Trim positions come in as floats here, while export takes its start position as a long.
         */
        ArrayList<Section> getPreviweSectionForSeekBar(ArrayList<Section> sectionList, float mStartPosition, float mStopPosition);

        void exportCancel();
    }

    interface View extends IBaseView<Presenter> {
        void play(AirWork item);

        void showExportDialog();

        void exportCancel();

        void updateExportProgress(float ratio);

        void finishActivity();

        void updateExportStatus(boolean success, String msg);
    }
}
