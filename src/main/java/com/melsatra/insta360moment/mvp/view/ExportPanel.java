/*
 * Holds the on-screen state of one export for an activity: show starts it, setProgress updates it,
 * and hide or showResult ends it. mExporting is true exactly while the panel is showing, and the
 * screens read it so that back can cancel an export. The views are looked up in the constructor,
 * so the activity's layout must already be set.
 */
package com.melsatra.insta360moment.mvp.view;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.view.toast.AirToast;

/**
 * The export part of the preview screens (bullet time, free capture): a panel with the progress
 * while a save runs (the save button is off meanwhile), then a result line and a toast.
 */
class ExportPanel {

    private BaseActivity mActivity;
    private View mPanel;
    private ProgressBar mProgress;
    private TextView mText;
    private TextView mResultText;
    private Button mSaveButton;
    /**
     * True from show until hide; showResult also clears it through hide.
     */
    private boolean mExporting;

    ExportPanel(BaseActivity activity, int panelId, int progressId, int textId, int resultId, Button saveButton) {
        mActivity = activity;
        mPanel = activity.findViewById(panelId);
        mProgress = (ProgressBar) activity.findViewById(progressId);
        mText = (TextView) activity.findViewById(textId);
        mResultText = (TextView) activity.findViewById(resultId);
        mSaveButton = saveButton;
    }

    boolean isExporting() {
        return mExporting;
    }

    void show() {
        mExporting = true;
        // Hides the previous result line, so an old message does not stay on screen during a new
        // export.
        mResultText.setVisibility(View.GONE);
        mProgress.setProgress(0);
        mText.setText(mActivity.getString(R.string.export_progress, 0));
        mPanel.setVisibility(View.VISIBLE);
        mSaveButton.setEnabled(false);
    }

    void hide() {
        mExporting = false;
        mPanel.setVisibility(View.GONE);
        mSaveButton.setEnabled(true);
    }

    void setProgress(float ratio) {
        // Clamps the ratio to 0..1 and rounds it to a percent; for example, 0.456 gives 46 and 1.3
        // gives 100.
        int percent = Math.round(Math.max(0f, Math.min(1f, ratio)) * 100);
        mProgress.setProgress(percent);
        mText.setText(mActivity.getString(R.string.export_progress, percent));
    }

    /**
     * msg is the output path on success, the error otherwise.
     */
    void showResult(boolean success, String msg) {
        // Ends the export state first, so the save button works again and back no longer cancels.
        hide();
        mResultText.setVisibility(View.VISIBLE);
        if (success) {
            mResultText.setText(mActivity.getString(R.string.export_success, msg));
            mActivity.showToast(new AirToast().setInfoText(R.string.export_saved));
        } else {
            mResultText.setText(mActivity.getString(R.string.export_fail, msg));
            mActivity.showToast(new AirToast().setInfoText(mActivity.getString(R.string.export_fail, msg)));
        }
    }
}
