/*
 * Hosts the free-capture preview: reads the video path from the intent and the work from
 * AirFileManager's cache, and finishes if either is missing. The presenter is built with this
 * activity and owns the player view, which onCreate places in the container. The presenter reads
 * the clip description through getBundleData. It pushes sections, mix weight, playback position
 * and export state back through the view methods. The export listener is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.melsatra.insta360moment.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.contract.IFreeCapturePreviewContract;
import com.melsatra.insta360moment.mvp.presenter.FreeCapturePreviewPresenter;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.freecapture.mode.ScreenResolution;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360moment.util.SystemUtils;

import java.util.ArrayList;

import discreteseekbar.DiscreteSeekBar;

/**
 * Free capture of a panorama video (extra "videoPath", the work in the file manager's cache): a
 * preview of the clip with the music/video mix and a save that exports it, in 16:9, to
 * galleryProcessed/freeCaptureExport.
 */
public class FreeCaptureActivity extends BaseActivity implements IFreeCapturePreviewContract.PreviewView {

    private IFreeCapturePreviewContract.PreviewPresenter mPresenter;
    private AirWork mAirWork;
    private String mVideoPath;
    private View mAudioMixture;
    private DiscreteSeekBar mAudioSeekBar;
    private TextView mAudioValue;
    /**
     * Playback position bar; setThumbValue maps a 0..1 fraction onto its max.
     */
    private ProgressBar mSeekBar;
    private TextView mSectionsText;
    private TextView mTimeText;
    private ExportPanel mExportPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoPath = getIntent().getStringExtra("videoPath");
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        if (mVideoPath == null || mAirWork == null) {
            sLogger.e("free capture opened without a video");
            finish();
            return;
        }
        setContentView(R.layout.activity_free_capture);
        mAudioMixture = findViewById(R.id.free_capture_audio_mixture);
        mAudioSeekBar = (DiscreteSeekBar) findViewById(R.id.free_capture_audio_seekbar);
        mAudioValue = (TextView) findViewById(R.id.free_capture_audio_value);
        mSeekBar = (ProgressBar) findViewById(R.id.free_capture_seekbar);
        mSectionsText = (TextView) findViewById(R.id.free_capture_sections);
        mTimeText = (TextView) findViewById(R.id.free_capture_time);
        Button saveButton = (Button) findViewById(R.id.free_capture_save);
        // The panel looks up its views, so it is built after setContentView.
        mExportPanel = new ExportPanel(this, R.id.free_capture_export_panel, R.id.free_capture_export_progress,
                R.id.free_capture_export_text, R.id.free_capture_export_result, saveButton);

        // The new presenter is not kept here; mPresenter is used on the next line, so the
        // presenter's constructor must hand itself over through setPresenter.
        new FreeCapturePreviewPresenter(this, mAirWork);
        ((FrameLayout) findViewById(R.id.free_capture_player_container)).addView(mPresenter.getPlayerView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.free_capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides whether back cancels the running export or closes the
                // screen.
                mPresenter.pressBackBtn(mExportPanel.isExporting());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.export();
            }
        });
        findViewById(R.id.free_capture_export_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.exportCancel();
            }
        });
        mAudioSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only changes made by the user are passed on to the presenter.
                if (fromUser) {
                    mPresenter.onProgressChange(seekBar, value);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // These calls register for export events, then fill the section count, the saved mix
        // weight and the mix control's visibility before the user can interact.
        mPresenter.start();
        mPresenter.exportManagerRegister();
        mPresenter.setFcSeekbar();
        mPresenter.setAudioProgress();
        mPresenter.setAudioMixtureVisiable();
    }

    @Override
    public void setPresenter(IFreeCapturePreviewContract.PreviewPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The whole video as one section at normal speed, cut to 16:9.
     */
    @Override
    public Bundle getBundleData() {
        Bundle bundle = new Bundle();
        // Seconds to milliseconds, for example 12 becomes 12000. The same value is used as video
        // and record duration because the whole clip is kept.
        long durationMs = mAirWork.getDuration() * 1000L;
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(new Section(0f, 1f, 1f));
        bundle.putString("pano_fragment_source_file_path", mVideoPath);
        bundle.putSerializable("sections", sections);
        bundle.putLong("videoDuration", durationMs);
        bundle.putLong("recordDuration", durationMs);
        // The export is cut to 16:9.
        bundle.putSerializable("screenResolution", ScreenResolution._16X9);
        return bundle;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setAudioMixtureVisiable(int visibility) {
        mAudioMixture.setVisibility(visibility);
    }

    @Override
    public void setFcSeekbar(ArrayList<Section> sections) {
        // The plural text is chosen by the section count; getBundleData supplies one section.
        mSectionsText.setText(getResources().getQuantityString(R.plurals.free_capture_sections, sections.size(), sections.size()));
    }

    /**
     * The mix control runs 0..100; the weight is its fraction.
     */
    @Override
    public float onProgressChange(DiscreteSeekBar discreteSeekBar, int value) {
        // The weight is the bar's fraction of its max, for example 35 of 100 gives 0.35, while the
        // label shows the raw value.
        float weight = value / (float) discreteSeekBar.getMax();
        mAudioValue.setText(getString(R.string.free_capture_audio_value, value));
        return weight;
    }

    @Override
    public void export() {
        mExportPanel.show();
    }

    @Override
    public void exportCancel() {
        mExportPanel.hide();
    }

    @Override
    public void setExportSucess(String path) {
        mExportPanel.showResult(true, path);
    }

    @Override
    public void setExportFail(int errorCode) {
        // The error code is shown as text in the result line and the toast.
        mExportPanel.showResult(false, String.valueOf(errorCode));
    }

    @Override
    public void setDialogProgressValue(Float ratio) {
        mExportPanel.setProgress(ratio);
    }

    /**
     * Shows the saved music weight on the mix control.
     */
    @Override
    public void setAudioProgress() {
        // The saved weight is turned back into a bar value, for example 0.35 with max 100 gives
        // 35.
        int value = Math.round(MusicChooseLocalConfig.getWeight() * mAudioSeekBar.getMax());
        mAudioSeekBar.setProgress(value);
        mAudioValue.setText(getString(R.string.free_capture_audio_value, value));
    }

    @Override
    public void setThumbValue(float value) {
        // A fraction of 0..1 becomes a bar value, for example 0.25 with max 1000 gives 250.
        mSeekBar.setProgress(Math.round(value * mSeekBar.getMax()));
    }

    @Override
    public void setTimeProgress(long nowDuration, long totalDuration) {
        // Milliseconds are truncated to whole seconds, for example 61500 gives 61.
        mTimeText.setText(SystemUtils.getFormattedTime((int) (nowDuration / 1000), (int) (totalDuration / 1000)));
    }

    @Override
    public void onBackPressed() {
        // mExportPanel is null when onCreate returned early. super is never called, so leaving the
        // screen depends on the presenter calling finishActivity.
        mPresenter.pressBackBtn(mExportPanel != null && mExportPanel.isExporting());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPresenter is null when onCreate returned early.
        if (mPresenter != null) {
            mPresenter.getPlayerView().onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPresenter != null) {
            mPresenter.getPlayerView().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            // The export listener is unregistered before the presenter is destroyed, and the
            // player is then taken from the presenter and destroyed.
            mPresenter.exportManagerUnregister();
            mPresenter.destroy();
            mPresenter.getPlayerView().onDestroy();
        }
        super.onDestroy();
    }
}
