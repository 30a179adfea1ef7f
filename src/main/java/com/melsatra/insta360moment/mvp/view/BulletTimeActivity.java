/*
 * Plays a bullet-time work and exports it on request. launch puts the work into AirFileManager's
 * cache, and onCreate reads it back, finishing at once if it is missing. onCreate builds the
 * ExportPanel and the player, then creates the presenter and starts playback. The presenter then
 * drives the panel through showExportDialog, updateExportProgress, updateExportStatus and
 * exportCancel. The player follows the activity's resume, pause and destroy.
 */
package com.melsatra.insta360moment.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.mvp.contract.IBulletTimePreviewContract;
import com.melsatra.insta360moment.mvp.presenter.BulletTimePreviewPresenter;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.freecapture.mode.Section;
import com.melsatra.insta360moment.ui.view.player.BasePlayerView;
import com.melsatra.insta360moment.util.SystemUtils;

import java.util.ArrayList;

/**
 * Preview of a bullet-time work with a save button: the whole clip, at normal speed, seen from the
 * view the player shows when saving, is exported to galleryProcessed/bulletTimeExport.
 */
public class BulletTimeActivity extends BaseActivity implements IBulletTimePreviewContract.View {

    /** Field of view used before the player has shown the work. */
    private static final double DEFAULT_FOV = 100;

    private IBulletTimePreviewContract.Presenter mPresenter;
    private AirWork mAirWork;
    private BasePlayerView mPlayerView;
    /**
     * Besides showing progress, the panel tracks whether an export is running, and that decides
     * what back does.
     */
    private ExportPanel mExportPanel;

    /**
     * Opens the preview of the work (handed over through the file manager's cache).
     */
    public static void launch(Context context, AirWork work) {
        // The work is not put into the intent; onCreate takes it back from this cache.
        AirFileManager.getInstance().setAirWorkCache(work);
        Intent intent = new Intent(context, BulletTimeActivity.class);
        SystemUtils.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // With no work there is nothing to play, so the activity closes before its layout and
        // fields are set; the lifecycle methods below check for null for this reason.
        if (mAirWork == null) {
            sLogger.e("bullet time opened without a work");
            finish();
            return;
        }
        setContentView(R.layout.activity_bullet_time);
        Button saveButton = (Button) findViewById(R.id.bullet_time_save);
        // ExportPanel looks up its views with findViewById, so it must be created after
        // setContentView.
        mExportPanel = new ExportPanel(this, R.id.bullet_time_export_panel, R.id.bullet_time_export_progress,
                R.id.bullet_time_export_text, R.id.bullet_time_export_result, saveButton);
        ((TextView) findViewById(R.id.bullet_time_title)).setText(mAirWork.getName());

        // The player is created in code and added so that it fills the whole container.
        mPlayerView = new BasePlayerView(this);
        ((FrameLayout) findViewById(R.id.bullet_time_player_container)).addView(mPlayerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.bullet_time_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.bullet_time_export_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.exportCancel();
            }
        });

        // The presenter is stored through setPresenter before start and play use it.
        setPresenter(new BulletTimePreviewPresenter(this, mAirWork));
        mPresenter.start();
        mPresenter.play(mAirWork);
    }

    /**
     * Exports the whole clip at normal speed, held at the view the player shows now.
     */
    private void save() {
        // One section from 0 to 1 at speed 1, which is the whole clip at normal speed, passed with
        // the full 0..1 range.
        ArrayList<Section> sections = new ArrayList<>();
        sections.add(new Section(0f, 1f, 1f));
        mPresenter.getPreviweSectionForSeekBar(sections, 0f, 1f);
        double fov = DEFAULT_FOV;
        double distance = 0;
        // fov and distance are read from the player only once a source has loaded; before that the
        // export uses DEFAULT_FOV and distance 0.
        if (!mPlayerView.isSourceNull() && !mPlayerView.isLoadingSource()) {
            fov = mPlayerView.getFov();
            distance = mPlayerView.getDistance();
        }
        // Only fov and distance come from the player; the other two values are 0.
        AnimationState state = new AnimationState(fov, distance, 0, 0);
        // The work's duration is multiplied by 1000 to give milliseconds; for example, 5 becomes
        // 5000.
        mPresenter.export(mAirWork.getDuration() * 1000L, mAirWork.getUrl(), state);
    }

    @Override
    public void setPresenter(IBulletTimePreviewContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void play(AirWork item) {
        mPlayerView.playAirWork(item);
    }

    @Override
    public void showExportDialog() {
        mExportPanel.show();
    }

    @Override
    public void exportCancel() {
        mExportPanel.hide();
    }

    @Override
    public void updateExportProgress(float ratio) {
        mExportPanel.setProgress(ratio);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * msg is the output path on success, the error code otherwise.
     */
    @Override
    public void updateExportStatus(boolean success, String msg) {
        mExportPanel.showResult(success, msg);
    }

    @Override
    public void onBackPressed() {
        // mExportPanel is null when onCreate returned early. While an export runs, back cancels
        // the export instead of leaving the screen.
        if (mExportPanel != null && mExportPanel.isExporting()) {
            mPresenter.exportCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is null when onCreate returned early.
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed before the player; both are null if onCreate returned early.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        super.onDestroy();
    }
}
