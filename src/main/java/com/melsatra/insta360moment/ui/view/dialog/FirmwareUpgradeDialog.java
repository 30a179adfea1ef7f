/*
 * Firmware upgrade dialog that runs two stages behind one progress bar and status line. Confirm
 * downloads the file named by the application's upgrade data into the app's files directory. When
 * the download is done, the file is handed to AirUploadManager under a fresh event id, and upload
 * progress and result arrive as EventBus events that are matched against that id. The dialog is
 * subscribed only from onCreateView to onDestroyView, and every callback that touches views first
 * checks isAdded. A failure in either stage re-enables confirm so the whole download can be
 * retried; success hides confirm and relabels cancel.
 */
package com.melsatra.insta360moment.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirUploadFirmwareEvent;
import com.melsatra.insta360moment.event.AirUploadFirmwareProgressEvent;
import com.melsatra.insta360moment.model.api.PackageDownloader;
import com.melsatra.insta360moment.model.api.airresult.FwUpgradeResultData;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirUploadManager;
import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Prompt for a later camera firmware (AirApplication.mFirmwareUpgradeResultData): downloads the
 * firmware the server names, then sends it to the attached camera through AirUploadManager and
 * shows the progress and the outcome. Argument "firmware_update_dialog_from": where it was opened
 * (1: the start-up check on the main screen).
 */
public class FirmwareUpgradeDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(FirmwareUpgradeDialog.class);

    /**
     * Taken from the application in onCreateView and read there without a null check, so upgrade
     * data must be present before the dialog's view is created.
     */
    private FwUpgradeResultData mData;
    private TextView mStatusView;
    private ProgressBar mProgressBar;
    private Button mConfirmButton;
    private Button mCancelButton;
    /**
     * Id of the upload this dialog started; upload events carrying any other id are ignored.
     */
    private int mUploadEventId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mData = AirApplication.getInstance().mFirmwareUpgradeResultData;
        // Missing arguments count as 0; the value is only logged.
        int from = getArguments() == null ? 0 : getArguments().getInt("firmware_update_dialog_from");
        sLogger.d("firmware upgrade prompt from " + from + ", version " + mData.version);
        View view = inflater.inflate(R.layout.dialog_firmware_upgrade, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_firmware_upgrade_title);
        TextView noteView = (TextView) view.findViewById(R.id.dialog_firmware_upgrade_note);
        mStatusView = (TextView) view.findViewById(R.id.dialog_firmware_upgrade_status);
        mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_firmware_upgrade_progress);
        mConfirmButton = (Button) view.findViewById(R.id.dialog_firmware_upgrade_confirm);
        mCancelButton = (Button) view.findViewById(R.id.dialog_firmware_upgrade_cancel);

        titleView.setText(getString(R.string.firmware_upgrade_title, mData.version));
        noteView.setText(mData.note);
        mConfirmButton.setText(R.string.firmware_upgrade_btn);
        mCancelButton.setText(R.string.app_upgrade_later);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Paired with the unregister in onDestroyView, so the main-thread handlers below only run
        // while the view fields are set.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void download() {
        // Disabled so a second tap cannot start another download; only showFailure enables it
        // again.
        mConfirmButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        showStatus(getString(R.string.firmware_upgrade_downloading, 0));
        // The version is part of the name; for example, version 1.2 is saved as
        // firmware/firmware-1.2.bin.
        File target = new File(new File(AirApplication.getInstance().getFilesDir(), "firmware"), "firmware-" + mData.version + ".bin");
        PackageDownloader.download(mData.url, target, new PackageDownloader.Listener() {
            @Override
            public void onProgress(int percent) {
                // The download can report after the dialog is gone, so views are touched only
                // while it is added.
                if (isAdded()) {
                    mProgressBar.setProgress(percent);
                    showStatus(getString(R.string.firmware_upgrade_downloading, percent));
                }
            }

            @Override
            public void onDone(File file) {
                // The upload starts even when the dialog is no longer added; the id is stored
                // before the call so events for this upload can be matched.
                mUploadEventId = AirApplication.getInstance().getEventId();
                AirUploadManager.getInstance().uploadFirmwareToCamera(mUploadEventId, file.getPath(), null);
                if (isAdded()) {
                    // The same bar is reused for the upload stage, starting again at 0.
                    mProgressBar.setProgress(0);
                    showStatus(getString(R.string.firmware_upgrade_uploading, 0));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (isAdded()) {
                    showFailure();
                }
            }
        });
    }

    private void showFailure() {
        // Used for both download and upload failures.
        mProgressBar.setVisibility(View.GONE);
        showStatus(getString(R.string.firmware_upgrade_fail));
        mConfirmButton.setEnabled(true);
    }

    private void showStatus(String text) {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setText(text);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadFirmwareProgressEvent(AirUploadFirmwareProgressEvent event) {
        if (event.getEventId() == mUploadEventId && isAdded()) {
            mProgressBar.setProgress(event.mProgress);
            showStatus(getString(R.string.firmware_upgrade_uploading, event.mProgress));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadFirmwareEvent(AirUploadFirmwareEvent event) {
        if (event.getEventId() != mUploadEventId || !isAdded()) {
            return;
        }
        // Error code 0 means success; any other value is shown as a failure.
        if (event.getErrorCode() == 0) {
            mProgressBar.setVisibility(View.GONE);
            showStatus(getString(R.string.firmware_upgrade_success));
            // Confirm is hidden and cancel becomes the only button, relabelled to R.string.sure;
            // it still just dismisses.
            mConfirmButton.setVisibility(View.GONE);
            mCancelButton.setText(R.string.sure);
        } else {
            showFailure();
        }
    }
}
