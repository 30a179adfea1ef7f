/*
 * Declares the contracts for a bullet-time player and editor. Presenter covers playback, speed
 * buttons, filters, edit mode, export, download, screenshots, guides and saving or restoring
 * screen state. BulletTimePlayerPresenter receives item, start, stop and position changes for an
 * AVFramePlayer.OperationMode. The View draws progress, buttons, sections and recording state, and
 * hands back trim positions, sections and the video duration.
 */
package com.melsatra.insta360moment.mvp.contract;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;

import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.presenter.IBasePresenter;
import com.melsatra.insta360moment.mvp.view.IBaseView;
import com.melsatra.insta360moment.ui.freecapture.mode.RecordItem;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.ui.freecapture.utils.AVFramePlayer;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public interface IBulletTimeContract {

    interface Presenter extends IBasePresenter {
        /**
         * These are interface fields, so they are implicitly public static final. FASTED and FAST
         * are four and two times NORMAL, and SLOW is half of it. They fit the float speed taken by
         * pressSpeedBtn, releaseSpeedBtn and resetPlaySpeed.
         */
        float FASTED = 4;
        float FAST = 2;
        float SLOW = 0.5f;
        float NORMAL = 1;

        CaptureConfig getCaptureConfig(int w, int h);

        void delete();

        void enterEditMode();

        /**
         * Export takes the Activity, a rotation as a rajawali Quaternion, and an int sidebarType.
         */
        void export(Activity context, Quaternion rotation, int sidebarType);

        void play(AirWork item);

        void download();

        /**
         * Press and release both carry the speed, so a release names which button ended.
         */
        void pressSpeedBtn(float speed);

        void releaseSpeedBtn(float speed);

        void clickToPause();

        void clickToResume();

        void setStyleFilter(StyleFilter styleFilter);

        void onUserChangeThumbPosition(ArrayList<Section> sections, float position);

        void setFilterVisible(boolean filterVisible);

        void shotScreen();

        void openBulletTimeTeachUrl(Context context);

        void openBulletTimeGuideUrl(Context context);

        void dismissBulletTimeGuide(boolean checked);

        void cancelDownload();

        void setPageTitle(String favoriteGroupName);

        boolean isEditPreviewMode();

        boolean isEditMode();

        void resetPlaySpeed(float speed);

        void pressBackBtn();

        void resumeActivityStatus();

        void saveActivityStatus();
    }

    /**
     * Every call here names the AVFramePlayer.OperationMode it applies to, except fixRecordEnd.
     * Positions and stamps are long values, unlike the float trim positions on the View.
     */
    interface BulletTimePlayerPresenter extends IBasePresenter {
        void onNewItem(AVFramePlayer.OperationMode editMode, int index);

        void stopChanged(AVFramePlayer.OperationMode editMode, boolean isShiftModeDown, long stopDiff, long newStamp);

        void startChanged(AVFramePlayer.OperationMode editMode);

        void positionChanged(AVFramePlayer.OperationMode editMode, long startPosition, long stopPosition);

        void fixRecordEnd(long stopPosition, long recordingPosition);
    }

    interface View extends IBaseView<Presenter> {
        void play(AirWork item);

        void setStyleFilter(StyleFilter styleFilter);

        void checkSpeedBtnStatusWhenEditBegin(float speed);

        void updateProgress(long position, long duration);

        void seekToPosition(long position);

        void updateDownloadProgress(int progress);

        void showDownloadFinish(boolean finish);

        void updateScreenShotBtn(boolean visable);

        void shotScreen();

        void showScreenShotFinish(boolean success);

        void finishActivity();

        void updateEditBtn(boolean visable);

        void updateFilterWindowVisible(boolean visible);

        void updateBackBtn(@DrawableRes int resId);

        void updateExportBtnVisible(boolean visible);

        void updateFilterBtn(boolean visible);

        void updateDeleteBtn(boolean visable);

        void updateSpeedBtnEnable(boolean enable);

        void updateSmootherPromptVisible(boolean visible);

        void updatePlayerViewMode(boolean showSpeedBtn);

        void updateRecordingUi(float speed);

        void updateDownloadBtnVisible(boolean visible);

        void recordToEndClearReleaseSpeedBtn();

        float getTrimStartPosition();

        float getTrimStopPosition();

        float updateSeekBar(boolean useTrimPosition);

        /**
         * Takes back what getSectionList, getTrimStartPosition and getTrimStopPosition return: the
         * sections plus the start and stop trim positions.
         */
        void resumeSeekBar(List<Section> sections, float startPosition, float stopPosition);

        List<Section> getSectionList();

        void handleBack();

        /**
         * Returns the removed RecordItem, while resumePlayer takes a whole List of RecordItem.
         */
        RecordItem deleteCurrentRecordItem();

        void checkSection();

        void deleteSection(long startTime, long endTime);

        void pause(boolean allpause);

        /**
         * Returns a Section, unlike startRecord and stopRecord, which return nothing and take no
         * arguments.
         */
        Section onRecordStart();

        void stopRecord();

        void startRecord();

        void resumePlayer(List<RecordItem> items);

        void setPlaySpeed(float playSpeed);

        void showPageTitle(String favoriteGroupName);

        void updateBulletTimeGuideVisible(boolean visible);

        long getVideoDuration();

        void showDownloadStart(boolean isLocalFile);
    }
}
