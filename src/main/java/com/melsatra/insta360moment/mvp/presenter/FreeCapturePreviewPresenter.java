/*
 * Drives the free-capture preview screen by building a preview player from the view's bundle and
 * passing the player's audio, thumb and time callbacks on to the view. export() derives a numbered
 * output path and builds a CaptureRequest from the player's save data, adding sections, background
 * music, filters, stickers, crop and an optional watermark. It then enqueues the request on the
 * ExportManager and posts a fake-progress runnable on mHandler, whose messages update the dialog
 * while real progress from the listener feeds the runnable. start() registers for EventBus events,
 * and destroy() unregisters and drops pending handler messages, so the two calls come as a pair.
 */
package com.melsatra.insta360moment.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengFreeCaptureAnalytics;
import com.melsatra.insta360moment.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360moment.model.manager.ExportUtils;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.contract.IFreeCapturePreviewContract;
import com.melsatra.insta360moment.ui.freecapture.mode.Music;
import com.melsatra.insta360moment.ui.freecapture.mode.MusicConfig;
import com.melsatra.insta360moment.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360moment.ui.view.player.FreeCapturePreviewPlayerView;
import com.melsatra.insta360moment.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both the presenter contract and the player callback, so the player built in the
 * constructor reports back here and each report is forwarded to the view.
 */
public class FreeCapturePreviewPresenter implements IFreeCapturePreviewContract.PreviewPresenter,
        FreeCapturePreviewPlayerView.OnFreeCapturePreviewCallback {

    // Monitor task
    private String                          taskId;
    private ExportManager                   mExportManager;

    private IFreeCapturePreviewContract.PreviewView mView;
    private Bundle                                  mBundle;
    private FreeCapturePreviewPlayerView            mPlayerView;
    /**
     * Compared by reference in the event handler, and supplies GPS, style filter, beauty level and
     * stickers for the export request.
     */
    private AirWork                                 mAirWork;

    // Fake progress
    private OverAllFakeProgressRunnable     mProgressRunnable;


    public FreeCapturePreviewPresenter(IFreeCapturePreviewContract.PreviewView view, AirWork airWork) {
        mView = view;
        mAirWork = airWork;
        mView.setPresenter(this);

        // getSections and export later read "sections" and "pano_fragment_source_file_path" from
        // this bundle.
        mBundle = mView.getBundleData();

        // The view is cast to Context, so the view implementation has to be a Context or this
        // throws ClassCastException.
        mPlayerView = new FreeCapturePreviewPlayerView((Context) view);
        // Callback -PlayerView
        mPlayerView.setOnPreviewCallback(this);
        mPlayerView.setPlayerData(mBundle);

        mExportManager = new ExportManager(AirApplication.getInstance());
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Only event id -118 with error code 0 is handled, and the screen closes only if the event
        // carries this very AirWork instance and it is now invalid.
        if (event.getEventId() == -118) {
            if (event.getErrorCode() == 0) {
                if (mAirWork == event.getAirWork() && !mAirWork.isValid()) {
                    mView.finishActivity();
                }
            }
        }
    }

    @Override
    public FreeCapturePreviewPlayerView getPlayerView() {
        return mPlayerView;
    }

    @Override
    public void setAudioMixtureVisiable() {
        // Reloads the music config from assets on every call; when the locally saved music sits at
        // position 0, the audio mixture control is hidden.
        MusicConfig musicConfig = MusicConfig.createFromAssets(AirApplication.getInstance(), "musicpoints/config.xml");
        Music item = MusicChooseLocalConfig.getMusicFromLocal();
        int pos = musicConfig.getMusicPosition(item);
        if (pos == 0) {
            mView.setAudioMixtureVisiable(View.GONE);
        }
    }

    @Override
    public void setFcSeekbar() {
        mView.setFcSeekbar(getSections());
    }

    /**
     * Copies the sections and maps each one to its share of the total duration in the range 0..1
     */
    public ArrayList<Section> getSections() {
        ArrayList<Section> sections = (ArrayList<Section>) mBundle.getSerializable("sections");
        ArrayList<Section> sections2 = new ArrayList<>();
        // Example: durations 2, 3 and 5 give a total of 10 and ranges [0, 0.2], [0.2, 0.5] and
        // [0.5, 1.0]; an empty list returns an empty copy, and a zero total makes each share NaN
        // or infinite.
        float total = 0;
        for (Section section : sections) {
            total += section.getDuration();
        }
        float value = 0;
        for (Section se : sections) {
            // Works on clones so that the sections stored in the bundle keep their original begin
            // and end.
            Section section = se.clone();
            float persent = section.getDuration() / total;
            section.setBegin(value);
            section.setEnd(value + persent);
            // Each section starts where the previous one ended, so the ranges are contiguous.
            value = section.getEnd();
            sections2.add(section);
        }
        return sections2;
    }

    @Override
    public void onProgressChange(DiscreteSeekBar discreteSeekBar, int value) {
        // The view turns the seek bar value into a weight, which sets the background music mix on
        // the player and is then stored for later sessions.
        float weight = mView.onProgressChange(discreteSeekBar, value);
        mPlayerView.getAVFramePlayer().getINSBGMControler().setWeight(weight);
        //Save to local
        MusicChooseLocalConfig.save(weight);
    }

    @Override
    public void export() {
        trackSave(mBundle);
        mView.export();
        // Generate export file
        String[] fileNames = mBundle.getString("pano_fragment_source_file_path").split("/");
        String fileName = fileNames[fileNames.length - 1];
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        File file = new File(SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryProcessed/freeCaptureExport/");
        if (!file.exists()) {
            file.mkdirs();
        }

        // If there is an exported file with the same name, add a suffix with an increasing number
        int last = 0;
        // Keeps the highest existing suffix from 1 to 199, so the new file goes one above it: if
        // clip(1) and clip(3) exist, last is 3 and the output is clip(4).mp4, and gaps are not
        // reused.
        for (int i = 1; i < 200; ++i) {
            String temp = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryProcessed/freeCaptureExport/" + fileName + "(" + i + ").mp4";
            if (new File(temp).exists()) {
                last = i;
            }
        }

        final String exportPath = SystemUtils.getCurrentStoragePath() + "/Insta360Moment/galleryProcessed/freeCaptureExport/" + fileName + "(" + (last + 1) + ").mp4";
        File file1 = new File(exportPath);
        // Removes any file already at the chosen path, such as clip(200).mp4, which the scan never
        // checks.
        if (file1.exists()) {
            file1.delete();
        }

        // The export reads the player's current save data rather than the presenter's bundle, so
        // changes made during preview are included.
        Bundle data = mPlayerView.getSaveData();
        CaptureRequest captureRequest = new CaptureRequest();
        // Original file path
        String filePath = data.getString("pano_fragment_source_file_path");
        captureRequest.setInput(filePath);
        captureRequest.setOutput(exportPath);
        captureRequest.setAnimationStates((List) data.getSerializable("animationStates"));
        captureRequest.setCaptureItems(makeCaputreItem(data));
        captureRequest.setBgmUrl(data.getString("bgmUrl"));
        captureRequest.setBgmOffset(data.getLong("bgmOffset"));
        captureRequest.setBgmWeight(data.getFloat("bgmWeight"));
        // Metadata
        captureRequest.setMetadata("Make", "Insta360");
        captureRequest.setMetadata("Model", "OneAndroid.FreeCapture");
        captureRequest.setMetadata("GPS", mAirWork.getGps());
        captureRequest.setMetadata("CreateTime", SystemUtils.getDate());
        captureRequest.setRmPurple(false);
        // Filter
        if (mAirWork.getStyleFilter() != StyleFilterOriginal.getInstance()) {
            captureRequest.setExtraGPUImageFilter(mAirWork.getStyleFilter().newGPUImageFilter());
        }
        if (mAirWork.getBeautyFilterLevel() > 0) {
            // The stored level is shifted down by one, so level 1 becomes index 0 and level 0 adds
            // no filter.
            captureRequest.setExtraGPUImageFilter(new BeautifyTypeFilter(AirApplication.getInstance(), mAirWork.getBeautyFilterLevel() - 1));
        }
        // Sticker
        captureRequest.setSticker(ExportUtils.getStickerInfoFromAirWork(mAirWork));
        // Gyroscope
        captureRequest.setApplyGyroStabilizer(false);
        // Fixed 1920x1080 output with a bitrate of 20 * 1024 * 1024 = 20,971,520.
        captureRequest.setWidth(1920);
        captureRequest.setHeight(1080);
        captureRequest.setBitrate(20 * 1024 * 1024);

        //Add crop function
        ScreenResolution screenResolution = (ScreenResolution) data.getSerializable("screenResolution");
        // The crop for the chosen screen resolution is computed against the output size set just
        // above.
        CropRect cropRect = screenResolution.getRect(captureRequest.getWidth(), captureRequest.getHeight());

        // Handling video watermarks
        // add watermark filter
        boolean watermark = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
        if (watermark) {
            int[] widthAndHeight = SystemUtils.getResourceWidthAndHeight(R.drawable.insta360_air_video_logo);
            //Get a crop object
            CropRect rect = SystemUtils.getWatermarkRect(1920, 1080, widthAndHeight[0], widthAndHeight[1], 1920 - cropRect.right, 0);
            GPUImageSourceOverBlendFilter gpuImageSourceOverBlendFilter = new GPUImageSourceOverBlendFilter();
            gpuImageSourceOverBlendFilter.setBitmapByIndex(AirApplication.getInstance().getResources(), R.drawable.insta360_air_video_logo, 0);
            gpuImageSourceOverBlendFilter.setBoarder(rect);
            captureRequest.setExtraGPUImageFilter(gpuImageSourceOverBlendFilter);
        }

        captureRequest.setCropRect(cropRect);

        // Replaces any earlier listener, so only the most recent export reports to the view.
        mExportManager.setOnExportListener(new OnExportListener() {
            @Override
            public void onComplete(String url) {
                // Reports the path chosen in this call, not the url passed to the callback.
                mView.setExportSucess(exportPath);
            }

            @Override
            public void onCancel(String url) {
            }

            @Override
            public void onError(String url, int errorCode) {
                // Stops fake progress messages before the failure is shown.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mView.setExportFail(errorCode);
            }

            @Override
            public void onProgress(String url, int progress) {
                if (mProgressRunnable != null) {
                    // Export progress arrives as 0..100 and is scaled to 0..1, so 45 becomes 0.45.
                    mProgressRunnable.setRealProgress(progress / 100f);
                }
            }

            @Override
            public void onFileSizeChanged(String url, String filePath, long fileSize) {

            }
        });
        taskId = mExportManager.enqueue(captureRequest);

        // Created after the request is enqueued; the runnable posts its progress messages to
        // mHandler.
        mProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void exportCancel() {
        // Drops pending fake progress messages before the export task is cancelled.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mView.exportCancel();
        mExportManager.cancel(taskId);
    }

    @Override
    public void exportManagerRegister() {
        mExportManager.register();
    }

    @Override
    public void exportManagerUnregister() {
        mExportManager.unregister();
    }

    @Override
    public void pressBackBtn(boolean exportStaus) {
        // While an export runs, back cancels the export instead of closing the screen.
        if (exportStaus) {
            exportCancel();
        } else {
            mView.finishActivity();

        }
    }

    @Override
    public void setAudioProgress() {
        mView.setAudioProgress();
    }

    @Override
    public void setThumbValue(float value) {
        mView.setThumbValue(value);
    }

    @Override
    public void setTimeProgress(long nowDuration, long totalDuration) {
        mView.setTimeProgress(nowDuration, totalDuration);
    }

    /**
     * @brief Create an array of export data
     */
    private List<CaptureRequest.CaptureItem> makeCaputreItem(Bundle data) {
        long mAllVideoDuration = data.getLong("videoDuration");
        List<Section> sections = (List<Section>) data.getSerializable("sections");
        List<CaptureRequest.CaptureItem> captureItemList = new ArrayList<>();
        for (Section section : sections) {
            CaptureRequest.CaptureItem captureItem = new CaptureRequest.CaptureItem();
            // Begin and end are fractions of the whole video, so begin 0.2 and end 0.5 of 10000
            // give 2000 to 5000; the long cast truncates any fraction.
            captureItem.startTime = (long) (section.getBegin() * mAllVideoDuration);
            captureItem.endTime = (long) (section.getEnd() * mAllVideoDuration);
            captureItem.playbackSpeed = section.getSpeed();
            captureItem.enableOST = true;
            captureItemList.add(captureItem);
        }
        return captureItemList;
    }

    // Receives fake progress updates for the export dialog
    private Handler         mHandler = new Handler(new Handler.Callback() {
                                         @Override
                                         public boolean handleMessage(Message msg) {
                                             if (msg == null) {
                                                 return false;
                                             }
                                             // Only MSG_PROGRESS updates the view, but every
                                             // non-null message returns true and counts as
                                             // handled.
                                             switch (msg.what) {
                                                 case OverAllFakeProgressRunnable.MSG_PROGRESS:
                                                     // Overall progress
                                                     mView.setDialogProgressValue((Float) msg.obj);
                                                     break;
                                             }
                                             return true;
                                         }
                                     });

    /**
     * Sends the section count and the record duration rounded to whole seconds, so 2500 ms becomes
     * 3, and sends nothing when the bundle has no sections.
     */
    private void trackSave(Bundle bundle) {  //传入日志数据
        List<Section> sections = (List<Section>) bundle.getSerializable("sections");
        if (sections != null) {
            UmengFreeCaptureAnalytics.saveVideo(sections.size(), Math.round(bundle.getLong("recordDuration") / 1000f), getPlayerView().getMusicName());
        }
    }
}
