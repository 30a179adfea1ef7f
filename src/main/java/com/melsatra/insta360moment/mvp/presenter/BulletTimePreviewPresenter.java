/*
 * Drives the bullet-time preview screen: it trims the clip's speed sections for the seek bar,
 * builds and queues a 1280x720 export of the clip through ExportManager, and passes progress and
 * results to the view. getPreviweSectionForSeekBar stores the untrimmed sections, and export later
 * turns those into capture items, so it must run first whenever a non-null animation state is
 * passed. During an export, a fake progress runnable is given the handler, which forwards its
 * MSG_PROGRESS messages to the view, while the manager's real percent is fed into that runnable.
 * start registers with EventBus and the export manager, and destroy undoes both and cancels any
 * queued task.
 */
package com.melsatra.insta360moment.mvp.presenter;

import android.os.Handler;
import android.os.Message;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengBulletTimeAnalytics;
import com.melsatra.insta360moment.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.contract.IBulletTimePreviewContract;
import com.melsatra.insta360moment.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BulletTimePreviewPresenter implements IBulletTimePreviewContract.Presenter {

    private static final String TAG = "BulletTimePreviewPresenter";

    private IBulletTimePreviewContract.View mView;
    private AirWork mAirWork;
    /**
     * Id returned by enqueue for the latest export; it stays null until export runs, which destroy
     * checks before cancelling.
     */
    private String taskId;
    private ExportManager mExportManager;
    /**
     * The untrimmed sections last given to getPreviweSectionForSeekBar; makeCaptureItem reads
     * them, so seek-bar setup must come before export.
     */
    private List<Section> mSectionList;
    private OverAllFakeProgressRunnable mProgressRunnable;
    /**
     * Filled by makeCaptureItem and handed to the request; both lists are replaced with new ones
     * on each export.
     */
    private List<CaptureRequest.CaptureItem> mCaptureItems = new ArrayList<>();
    private List<AnimationState> mAnimationStates = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the presenter; only MSG_PROGRESS is acted on,
     * and its obj must be a Float, while any other what is still reported as handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) {
                return false;
            }
            switch (msg.what) {
                // export progress update
                case OverAllFakeProgressRunnable.MSG_PROGRESS: {
                    mView.updateExportProgress((Float) msg.obj);
                    break;
                }
            }
            return true;
        }
    });


    public BulletTimePreviewPresenter(IBulletTimePreviewContract.View view, AirWork airWork) {
        mView = view;
        mAirWork = airWork;
        mExportManager = new ExportManager(AirApplication.getInstance());
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
        mExportManager.register();
    }

    @Override
    public void destroy() {
        // Clearing pending messages first keeps the progress runnable from reaching a view that is
        // going away; a task is cancelled only if one was queued.
        mHandler.removeCallbacksAndMessages(null);
        if (taskId != null) {
            mExportManager.cancel(taskId);
        }
        EventBus.getDefault().unregister(this);
        mExportManager.unregister();
    }

    @Override
    public void play(AirWork airWork) {
        mView.play(airWork);
    }

    @Override
    public ArrayList<Section> getPreviweSectionForSeekBar(ArrayList<Section> origSection, float trimStartPos, float trimStopPos) {
        // The untrimmed list is stored even when a trimmed copy is returned, so export maps the
        // full sections onto the source duration.
        mSectionList = origSection;
        ArrayList<Section> sectionList = new ArrayList<>();
        if (origSection == null || origSection.isEmpty()){
            return sectionList;
        }

        // Exact float match: an untrimmed range returns the same list object, not a copy.
        if (trimStartPos == 0.0f && trimStopPos == 1.0f) {
            return origSection;
        }

        // Cuts each section to the trimmed range and stretches it so that range fills 0..1 again;
        // for a trim of 0.25–0.75 the rate is 2, so a section 0.1 long inside it becomes 0.2 long.
        // Sections outside the trim are dropped. The trim bounds must differ.
        float rate = 1 / (trimStopPos - trimStartPos);
        for (Section s : origSection) {
            // Cloned so the caller's sections keep their bounds.
            Section section = s.clone();
            float begin = Math.max(section.getBegin(), trimStartPos);
            float end = Math.min(section.getEnd(), trimStopPos);
            // A section outside the trim, or touching only its edge, ends up with begin >= end and
            // is skipped; e.g. 0.8–0.9 with a trim of 0.25–0.75 gives begin 0.8 and end 0.75.
            if (begin >= end) {
                continue;
            }
            section.setBegin((begin - trimStartPos) * rate);
            section.setEnd((end - trimStartPos) * rate);
            sectionList.add(section);
        }
        return sectionList;
    }

    @Override
    public void export(final long origVideoDuration, String url, AnimationState animationState) {
        UmengBulletTimeAnalytics.clickSaveBtn(origVideoDuration);
        mView.showExportDialog();
        // Takes the last path segment and cuts it at its last dot, so "/x/clip.insv" gives "clip";
        // a segment with no dot makes lastIndexOf return -1 and substring throw.
        String[] filePathSplits = url.split("/");
        String fileName = filePathSplits[filePathSplits.length - 1];
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        File processDir = new File(SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryProcessed/bulletTimeExport/");
        if (!processDir.exists()) {
            processDir.mkdirs();
        }
        // The millisecond stamp gives each call its own name, e.g. "clip(<millis>).mp4"; the
        // delete below only matters if that name already exists.
        final String exportPath = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryProcessed/bulletTimeExport/" + fileName + "(" + System.currentTimeMillis() + ").mp4";
        File file = new File(exportPath);
        if (file.exists()) {
            file.delete();
        }
        CaptureRequest captureRequest = new CaptureRequest();

        captureRequest.setInput(url);
        captureRequest.setOutput(exportPath);
        // Items are built again for each export, from the view passed in; a request keeps the lists
        // it was given. A null animationState leaves both lists empty.
        mCaptureItems = new ArrayList<>();
        mAnimationStates = new ArrayList<>();
        makeCaptureItem(origVideoDuration,animationState);
        captureRequest.setCaptureItems(mCaptureItems);
        captureRequest.setAnimationStates(mAnimationStates);
        captureRequest.setApplyGyroStabilizer(true);

        ScreenResolution screenResolution = ScreenResolution._16X9;
        // The watermark defaults to on when the setting was never stored; its rectangle is sized
        // for the fixed 1280x720 output set below.
        boolean showWaterMark = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);

        if (showWaterMark) {
            int[] resourceWidthAndHeight = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            CropRect mWatermarkCropRect = SystemUtils.getWatermarkRect(1280, 720, resourceWidthAndHeight[0], resourceWidthAndHeight[1]);
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            gpuImageSourceOverBlendFilter.setBoarder(mWatermarkCropRect);
            captureRequest.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }
        captureRequest.setRmPurple(false);
        // Compared by identity with the shared original-filter instance, so any other style adds
        // its own GPU filter.
        if (mAirWork.getStyleFilter() != StyleFilterOriginal.getInstance()) {
            captureRequest.setExtraGPUImageFilter(mAirWork.getStyleFilter().newGPUImageFilter());
        }
        // Stored levels start at 1 for the filter, so level 1 maps to filter type 0, and 0 means
        // no beauty filter.
        if (mAirWork.getBeautyFilterLevel() > 0) {
            captureRequest.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), mAirWork.getBeautyFilterLevel() - 1));
        }

        captureRequest.setWidth(1280);
        captureRequest.setHeight(720);
        // 20 << 20 is 20 × 1,048,576 = 20,971,520.
        captureRequest.setBitrate(20 << 20);
        captureRequest.setCropRect(screenResolution.getRect(captureRequest.getWidth(), captureRequest.getHeight()));
        captureRequest.setMetadata("Make", "Insta360");
        captureRequest.setMetadata("Model", "OneAndroid.BulletTime");
        captureRequest.setMetadata("GPS", mAirWork.getGps());
        captureRequest.setMetadata("CreateTime", SystemUtils.getDate());
        mExportManager.setOnExportListener(new OnExportListener() {

            @Override
            public void onError(String srtPath, int errorCode) {
                Insta360Log.e(TAG, "Export Failed : " + srtPath);
                // Stops the fake progress so the bar freezes at the failure, and the numeric code
                // is passed on as text.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mView.updateExportStatus(false,errorCode+"");
            }

            @Override
            public void onComplete(String srtPath) {
                mView.updateExportStatus(true,exportPath);
            }

            @Override
            public void onCancel(String srtPath) {

            }

            @Override
            public void onFileSizeChanged(String srtPath, String dstPath, long fileLength) {

            }

            @Override
            public void onProgress(String srtPath, int percent) {
                // Scales the percent to a fraction, e.g. 45 becomes 0.45; the null check drops
                // progress that arrives before the first runnable exists.
                if (mProgressRunnable != null) {
                    mProgressRunnable.setRealProgress(percent / 100f);
                }
            }

        });
        taskId = mExportManager.enqueue(captureRequest);
        mProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        // Removing callbacks before posting stops a runnable left from an earlier export, so only
        // the new one drives the bar.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void exportCancel() {
        // Clears pending progress first, then tells the view, then cancels the queued task.
        mHandler.removeCallbacksAndMessages(null);
        mView.exportCancel();
        mExportManager.cancel(taskId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Acts only on event id -118 with error code 0 for this same AirWork object (a reference
        // match), closing the screen once that work is no longer valid.
        if (event.getEventId() == -118 && event.getErrorCode() == 0) {
            if (mAirWork == event.getAirWork()) {
                if (!mAirWork.isValid()) {
                    mView.finishActivity();
                }
            }
        }
    }

    /**
     * Maps each stored section's 0..1 bounds onto origVideoDuration, e.g. 0.25–0.5 of 8000 gives
     * 2000–4000, with the section's speed, and tracks the earliest start and latest end. Two
     * clones of the passed animation state are stamped with those two times, giving the export the
     * same view at both ends of the captured span. mSectionList must already be set.
     */
    private void makeCaptureItem(long origVideoDuration,AnimationState startAnimationState){
        if(startAnimationState==null){
            return;
        }
        // Starting values for the min and max search; with no sections the start stays
        // Long.MAX_VALUE and the stop stays 0.
        long startPosition=Long.MAX_VALUE;
        long stopPosition=0;
        for(Section section :mSectionList){
            CaptureRequest.CaptureItem captureItem = new CaptureRequest.CaptureItem();
            captureItem.startTime = (long) (section.getBegin() * origVideoDuration);
            captureItem.endTime = (long) (section.getEnd() * origVideoDuration);
            captureItem.playbackSpeed = section.getSpeed();
            captureItem.enableOST=false;
            if(captureItem.startTime<startPosition){
                startPosition=captureItem.startTime;
            }
            if(captureItem.endTime>stopPosition){
                stopPosition=captureItem.endTime;
            }
            mCaptureItems.add(captureItem);
        }

        AnimationState startAnimState=startAnimationState.clone();
        startAnimState.setTime(startPosition);
        AnimationState stopAnimState=startAnimationState.clone();
        stopAnimState.setTime(stopPosition);
        mAnimationStates.add(startAnimState);
        mAnimationStates.add(stopAnimState);
    }
}
