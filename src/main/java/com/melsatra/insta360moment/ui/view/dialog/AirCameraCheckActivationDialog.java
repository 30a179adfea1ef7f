/*
 * Steps a non-cancelable activation prompt through the Status enum. It starts at UNACTIVATED; the
 * confirm button starts a check on the AirCamera singleton, and main-thread EventBus callbacks
 * then move it to success, failure or region error. updateUI is the one place that maps the
 * current status onto the title, description, status image, progress bar and button. Success is
 * closed by the confirm button, and a camera-absent event closes the dialog from any state.
 * Registration is guarded in both onCreate and show, and removal in both dismiss and onDestroy, so
 * the calls stay balanced whichever path runs first.
 */
package com.melsatra.insta360moment.ui.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirCameraCheckStatusChangeEvent;
import com.melsatra.insta360moment.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360moment.model.camera.AirCamera;
import com.melsatra.insta360moment.model.camera.check.AirCameraCheckActivation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Non-cancelable dialog that runs camera activation. It listens on EventBus from show or creation
 * until dismiss or destroy.
 */
public class AirCameraCheckActivationDialog extends DialogFragment {

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private ImageView mImageViewStatus;
    private ProgressBar mProgressBar;
    private Button mButtonConfirm;
    private Button mButtonCancel;

    /**
     * Current activation step. It is null until onCreateView sets UNACTIVATED, and both the
     * confirm handler and updateUI read it.
     */
    private Status mStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show may already have registered, and EventBus rejects registering the same subscriber
        // twice, so the check prevents a failure here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_activation, container, false);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_description);
        mImageViewStatus = (ImageView) mDialogContent.findViewById(R.id.dialog_camera_check_activation_status);
        mProgressBar = (ProgressBar) mDialogContent.findViewById(R.id.dialog_camera_check_activation_progress);
        mButtonConfirm = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_confirm);
        mButtonCancel = (Button) mDialogContent.findViewById(R.id.dialog_camera_check_activation_cancel);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only UNACTIVATED, ACTIVATE_FAIL and ACTIVATE_SUCCESS do anything here; in
                // ACTIVATING and ACTIVATE_ERROR_REGION updateUI hides the button, and the switch
                // has no case for them either.
                switch (mStatus) {
                    case UNACTIVATED:
                    case ACTIVATE_FAIL: {
                        // The status and UI switch to ACTIVATING before the check starts, so the
                        // button vanishes and a second tap cannot start another check until a
                        // result event arrives.
                        mStatus = Status.ACTIVATING;
                        updateUI();
                        AirCamera.getInstance().doCameraCheck(true);
                        break;
                    }
                    case ACTIVATE_SUCCESS:
                        dismiss();
                        break;
                }
            }
        });
        mButtonCancel.setVisibility(View.GONE);

        // Together with onCreateDialog's refusal of outside touches, this blocks back-key and
        // outside dismissal, so the dialog closes only through dismiss.
        setCancelable(false);
        mStatus = Status.UNACTIVATED;
        updateUI();

        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Adds the fragment with a synchronous commit that is still allowed after the activity
        // state is saved, in place of the base class's normal show.
        manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Dismissal is likewise allowed after state save, and EventBus is then released; onDestroy
        // repeats the guarded unregister for the case where the fragment is destroyed without
        // dismiss.
        super.dismissAllowingStateLoss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Each branch sets the title, description text, status image, progress bar and confirm button
     * for one status. The failure and region texts append the camera's error and sub-error codes:
     * for example, error 5 with sub-error 12 gives the failure string followed by " 5(12)".
     */
    private void updateUI() {
        switch (mStatus) {
            case UNACTIVATED:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(R.string.please_active);
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.active_sucess);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.active_text);
                break;
            case ACTIVATE_FAIL:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(getString(R.string.active_faile) + " " + AirCamera.getInstance().getCameraCheckErrorCode() + "(" + AirCamera.getInstance().getCameraCheckSubErrorCode() + ")");
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.drawable.active_fail);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.retry);
                break;
            case ACTIVATE_SUCCESS:
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(R.string.active_sucess);
                mTextViewDescription.setText("");
                mTextViewDescription.setVisibility(View.GONE);
                mImageViewStatus.setVisibility(View.VISIBLE);
                mImageViewStatus.setImageResource(R.drawable.active_sucess);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(R.string.sure);
                break;
            case ACTIVATING:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(R.string.activeing);
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.active_sucess);
                mProgressBar.setVisibility(View.VISIBLE);
                mButtonConfirm.setVisibility(View.GONE);
                mButtonConfirm.setText("");
                break;
            // No button is shown and the dialog is not cancelable, so in this class the
            // region-error screen ends only through the camera-absent event.
            case ACTIVATE_ERROR_REGION:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewTitle.setText("");
                mTextViewDescription.setText(getString(R.string.active_region_error) + " " + AirCamera.getInstance().getCameraCheckErrorCode() + "(" + AirCamera.getInstance().getCameraCheckSubErrorCode() + ")");
                mImageViewStatus.setVisibility(View.GONE);
                mImageViewStatus.setImageResource(R.drawable.active_fail);
                mProgressBar.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.GONE);
                mButtonConfirm.setText(R.string.active_text);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraCheckStatusChange(AirCameraCheckStatusChangeEvent event) {
        // Only events with id -101 are handled. A zero error code means success only when the
        // event's check is an activation check; other zero-error checks leave the status
        // unchanged.
        if (event.getEventId() == -101) {
            final int error = AirCamera.getInstance().getCameraCheckErrorCode();
            final int subErr = AirCamera.getInstance().getCameraCheckSubErrorCode();
            if (error == 0) {
                if (event.mAirCameraCheck instanceof AirCameraCheckActivation) {
                    mStatus = Status.ACTIVATE_SUCCESS;
                    updateUI();
                }
            } else {
                // A non-zero error is sorted by its sub-error: 3003 leads to the region-error
                // screen, which has no retry, and every other value leads to the retry screen. For
                // example, error 7 with sub-error 3003 gives ACTIVATE_ERROR_REGION.
                switch (subErr) {
                    case 3003:
                    {
                        mStatus = Status.ACTIVATE_ERROR_REGION;
                        updateUI();
                        break;
                    }
                    default: {
                        mStatus = Status.ACTIVATE_FAIL;
                        updateUI();
                        break;
                    }
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // Only id -100 is handled, and the dialog closes once the camera status is ABSENT,
        // whatever the activation step.
        if (event.getEventId() == -100) {
            if (AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT) {
                dismiss();
            }
        }
    }

    /**
     * UNACTIVATED is the start state; ACTIVATING is entered only from a confirm tap, and the other
     * three only from the check-status event.
     */
    private enum Status {
        UNACTIVATED,
        ACTIVATING,
        ACTIVATE_SUCCESS,
        ACTIVATE_FAIL,
        ACTIVATE_ERROR_REGION
    }

}
