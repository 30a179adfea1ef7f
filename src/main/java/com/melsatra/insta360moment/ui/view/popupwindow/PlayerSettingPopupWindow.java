/*
 * Builds an in-layout settings panel for the player: the class is a LinearLayout that inflates
 * popup_player_setting into itself and fills its parent, rather than a real PopupWindow. show adds
 * it to a ViewGroup the caller passes in, dismiss removes it, and the stored parent doubles as the
 * showing flag. Callers push state in through the setters: switch states, row visibility, FOV
 * text, and download status and progress. User actions flow back out through onClick and
 * onCheckedChanged, which match each view by id to one IPlayerSettingChanged callback. Every click
 * branch, the dismissing ones included, is skipped while no listener is set.
 */
package com.melsatra.insta360moment.ui.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

public class PlayerSettingPopupWindow extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The container the panel is attached to. It is non-null exactly while showing and is cleared
     * by dismiss, so show can attach again later.
     */
    private ViewGroup mParent;

    private ImageView mClose;
    private TextView mDelete;
    private TextView mFileInfo;
    private SwitchCompat mRotation;
    private SwitchCompat mVRMode;
    private SwitchCompat mLogo;
    private SwitchCompat mAntiShake;
    private SwitchCompat mAutoFix;
    private SwitchCompat mRemovePurple;
    private SwitchCompat mSeamless;
    private TextView mDownloadFromCamera;
    private LinearLayout mAntiShakeItem;
    private LinearLayout mAutoFixItem;
    private LinearLayout mManualFixItem;
    private LinearLayout mRotationItem;
    private LinearLayout mVrItem;
    private LinearLayout mRemovePurpleItem;
    private LinearLayout mDownloadFromCameraItem;
    private LinearLayout mLogoItem;
    private LinearLayout mSeamlessItem;
    private TextView mSeamlessText;
    private LinearLayout mBg;
    private LinearLayout mFovItem;
    private ImageView mFovUp;
    private ImageView mFovDown;
    private TextView mFov;

    private IPlayerSettingChanged mPlayerSettingChangedListener;

    /**
     * Drives the download-from-camera button: only UNDOWNLOADED leaves it clickable, and only
     * DOWNLOADING accepts progress updates.
     */
    public enum USBWorkDownloadStatus {
        UNDOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
    }

    /**
     * Null until setDownloadFromCameraStatus is first called, so progress updates are dropped
     * until then.
     */
    private USBWorkDownloadStatus mUSBWorkDownloadStatus;
    /**
     * The last percentage shown while downloading. It is reset to 0 on entering UNDOWNLOADED or
     * DOWNLOADED, so the next download starts at 0%.
     */
    private int mUSBWorkDownloadProgress;

    public PlayerSettingPopupWindow(Context context) {
        super(context);

        // Inflates with this view as the root, so the layout's children are attached here and
        // every findViewById below searches them.
        LayoutInflater.from(AirApplication.getInstance())
                .inflate(R.layout.popup_player_setting, this);
        // FrameLayout params filling both width and height, so the panel covers the whole parent
        // it is added to in show.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);

        mUSBWorkDownloadProgress = 0;

        mClose = findViewById(R.id.popup_player_setting_close_button);
        mDelete = findViewById(R.id.popup_player_setting_delete_button);
        mFileInfo = findViewById(R.id.popup_player_setting_file_info_button);
        mRotation = findViewById(R.id.popup_player_setting_rotation_button);
        mVRMode = findViewById(R.id.popup_player_setting_vr_mode_button);
        mLogo = findViewById(R.id.popup_player_setting_logo_button);
        mAntiShake = findViewById(R.id.popup_player_setting_anti_shake_button);
        mAutoFix = findViewById(R.id.popup_player_setting_auto_fix_button);
        mRemovePurple = findViewById(R.id.popup_player_setting_remove_purple_button);
        mSeamless = findViewById(R.id.popup_player_setting_seamless_button);
        mDownloadFromCamera = findViewById(R.id.popup_player_setting_download_from_camera_button);
        mAntiShakeItem = findViewById(R.id.popup_player_setting_anti_shake_item);
        mAutoFixItem = findViewById(R.id.popup_player_setting_auto_fix_item);
        mManualFixItem = findViewById(R.id.popup_player_setting_manual_fix_item);
        mRotationItem = findViewById(R.id.popup_player_setting_rotation_item);
        mVrItem = findViewById(R.id.popup_player_setting_vr_item);
        mRemovePurpleItem = findViewById(R.id.popup_player_setting_remove_purple_item);
        mDownloadFromCameraItem = findViewById(R.id.popup_player_setting_download_from_camera_item);
        mLogoItem = findViewById(R.id.popup_player_setting_logo_item);
        mSeamlessItem = findViewById(R.id.popup_player_setting_seamless_item);
        mSeamlessText = findViewById(R.id.popup_player_setting_seamless_text);
        mBg = findViewById(R.id.player_setting_bg);
        mFovItem = findViewById(R.id.popup_player_setting_vr_fov_item);
        mFovUp = findViewById(R.id.tv_fov_up);
        mFovDown = findViewById(R.id.tv_fov_down);
        mFov = findViewById(R.id.tv_fov);

        // All controls share this object as their listener, and onClick and onCheckedChanged tell
        // them apart by view id. The download button is not wired here:
        // setDownloadFromCameraStatus attaches or removes its listener.
        mClose.setOnClickListener(PlayerSettingPopupWindow.this);
        mManualFixItem.setOnClickListener(PlayerSettingPopupWindow.this);
        mDelete.setOnClickListener(PlayerSettingPopupWindow.this);
        mFileInfo.setOnClickListener(PlayerSettingPopupWindow.this);
        mRotation.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mVRMode.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mAntiShake.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mAutoFix.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mRemovePurple.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mLogo.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mSeamless.setOnCheckedChangeListener(PlayerSettingPopupWindow.this);
        mFovUp.setOnClickListener(this);
        mFovDown.setOnClickListener(this);
        mBg.setOnClickListener(this);

        // Sets an empty BitmapDrawable as this view's background; it has no bitmap and draws
        // nothing.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /* --- Set states --- */

    public void setRotationEnabled(boolean on) {
        // A disabled switch ignores user toggles but still follows setRotationOn.
        mRotation.setEnabled(on);
    }

    /**
     * setChecked fires onCheckedChanged when the state actually changes, so these programmatic
     * setters also reach the listener if one is already set.
     */
    public void setRotationOn(boolean rotationOn) {
        mRotation.setChecked(rotationOn);
    }

    public void setVRModeOn(boolean vrModeOn) {
        mVRMode.setChecked(vrModeOn);
    }

    public void setLogoOn(boolean logoOn) {
        mLogo.setChecked(logoOn);
    }

    public void setAntiShakeOn(boolean antiShakeOn) {
        mAntiShake.setChecked(antiShakeOn);
    }

    public void setAutoFixOn(boolean autoFixOn) {
        mAutoFix.setChecked(autoFixOn);
    }

    public void setRemovePurpleOn(boolean removePurpleOn) {
        mRemovePurple.setChecked(removePurpleOn);
    }

    public void setSeamlessOn(boolean seamlessOn) {
        mSeamless.setChecked(seamlessOn);
    }

    public void setSeamlessEnabled(boolean on) {
        mSeamless.setEnabled(on);
    }

    /* --- Set visibilities --- */

    public void setAntiShakeVisibility(boolean visibility) {
        // Each visibility setter uses GONE rather than INVISIBLE, so the remaining rows close up
        // the freed space.
        mAntiShakeItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setManualFixVisibility(boolean visibility) {
        mManualFixItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setAutoFixVisibility(boolean visibility) {
        mAutoFixItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setRotationVisibility(boolean visibility) {
        mRotationItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setVRModeVisibility(boolean visibility) {
        mVrItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setLogoVisibility(boolean visibility) {
        mLogoItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setRemovePurpleVisibility(boolean visibility) {
        mRemovePurpleItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setDownloadFromCameraVisibility(boolean visibility) {
        mDownloadFromCameraItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setSeamlessVisibility(boolean visibility) {
        mSeamlessItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setFovVisibility(boolean visibility) {
        mFovItem.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setSeamlessText(String text) {
        mSeamlessText.setText(text);
    }

    public void setFovText(double fov) {
        // The cast truncates toward zero, so 92.7 shows as "Fov 92", while the preference below
        // keeps 92.7 as a float.
        mFov.setText("Fov " + String.valueOf((int) fov));
        // Persists the value under "player_fov" on every call, so updating the label also saves
        // the setting.
        SharedPreferenceUtils.setFloat("player_fov", (float) fov);
    }

    /* --- Others --- */

    public void setDownloadFromCameraStatus(USBWorkDownloadStatus status) {
        mUSBWorkDownloadStatus = status;
        // A null status throws NullPointerException here, because switching on a null enum does.
        switch (status) {
            case UNDOWNLOADED:
                mDownloadFromCamera.setText(R.string.player_download_from_camera_not_yet);
                // Only this state attaches a click listener, so the button can start a download
                // only while the work is not downloaded. The other two states detach it.
                mDownloadFromCamera.setOnClickListener(this);
                mUSBWorkDownloadProgress = 0;
                break;
            case DOWNLOADING:
                // Shows the last stored progress. Leaving the DOWNLOADING state sets it back to 0.
                mDownloadFromCamera.setText(mUSBWorkDownloadProgress + "%");
                mDownloadFromCamera.setOnClickListener(null);
                break;
            case DOWNLOADED:
                mDownloadFromCamera.setText(R.string.player_download_from_camera_ok);
                mDownloadFromCamera.setOnClickListener(null);
                mUSBWorkDownloadProgress = 0;
                break;
        }
    }

    public void setDownloadFromCameraProgress(int progress) {
        // Progress arriving in any other state, including before any status is set, is dropped.
        // For example, 40 while DOWNLOADED leaves the text on the done message.
        if (mUSBWorkDownloadStatus == USBWorkDownloadStatus.DOWNLOADING) {
            mUSBWorkDownloadProgress = progress;
            mDownloadFromCamera.setText(mUSBWorkDownloadProgress + "%");
        }
    }

    public void setFileInfoVisibility(boolean visibility) {
        mFileInfo.setVisibility(visibility ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View view) {
        if (mPlayerSettingChangedListener != null) {
            // The close button and the background area both dismiss without notifying the
            // listener.
            if (view.getId() == mClose.getId()) {
                dismiss();
            } else if (view.getId() == mManualFixItem.getId()) {
                mPlayerSettingChangedListener.onGyroManualClicked();
            } else if (view.getId() == mDelete.getId()) {
                mPlayerSettingChangedListener.onDeleteClicked();
            } else if (view.getId() == mFileInfo.getId()) {
                mPlayerSettingChangedListener.onFileInfoClicked();
            } else if (view.getId() == mDownloadFromCamera.getId()) {
                mPlayerSettingChangedListener.onDownloadUSBWorkClicked();
            } else if (view.getId() == mFovUp.getId()) {
                mPlayerSettingChangedListener.onFovUpClicked();
            } else if (view.getId() == mFovDown.getId()) {
                mPlayerSettingChangedListener.onFovDownClicked();
            } else if (view.getId() == mBg.getId()) {
                dismiss();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Runs for setChecked calls from the setters above as well as for user toggles.
        if (mPlayerSettingChangedListener != null) {
            if (compoundButton.getId() == mRotation.getId()) {
                mPlayerSettingChangedListener.onRotationChanged(isChecked);
            } else if (compoundButton.getId() == mVRMode.getId()) {
                mPlayerSettingChangedListener.onVRModeChanged(isChecked);
            } else if (compoundButton.getId() == mLogo.getId()) {
                mPlayerSettingChangedListener.onLogoChanged(isChecked);
            } else if (compoundButton.getId() == mAntiShake.getId()) {
                mPlayerSettingChangedListener.onAntiShakeChanged(isChecked);
            } else if (compoundButton.getId() == mAutoFix.getId()) {
                mPlayerSettingChangedListener.onGyroAutoChanged(isChecked);
            } else if (compoundButton.getId() == mRemovePurple.getId()) {
                mPlayerSettingChangedListener.onRemovePurpleChanged(isChecked);
            } else if (compoundButton.getId() == mSeamless.getId()) {
                mPlayerSettingChangedListener.onSeamlessClicked(isChecked);
            }
        }
    }

    /**
     * Callbacks for each control on the panel. The Changed methods and onSeamlessClicked receive
     * the new switch state from onCheckedChanged; the other Clicked methods fire on taps.
     */
    public interface IPlayerSettingChanged {

        void onRotationChanged(boolean isChecked);

        void onVRModeChanged(boolean isChecked);

        void onLogoChanged(boolean isChecked);

        void onAntiShakeChanged(boolean isChecked);

        void onGyroAutoChanged(boolean isChecked);

        void onGyroManualClicked();

        void onDeleteClicked();

        void onFileInfoClicked();

        void onRemovePurpleChanged(boolean isChecked);

        void onDownloadUSBWorkClicked();

        void onSeamlessClicked(boolean isChecked);

        void onFovUpClicked();

        void onFovDownClicked();
    }

    public void setPlayerSettingChangedListener(IPlayerSettingChanged playerSettingChangedListener) {
        mPlayerSettingChangedListener = playerSettingChangedListener;
    }

    public void dismiss() {
        // Removing the view and nulling the parent together keeps isShowing accurate, so a second
        // dismiss does nothing.
        if (isShowing()) {
            mParent.removeView(PlayerSettingPopupWindow.this);
            mParent = null;
        }
    }

    public void show(ViewGroup parent) {
        // Showing while already attached does nothing, even with a different parent, so dismiss
        // first to move the panel. A null parent throws at addView and leaves mParent null.
        if (!isShowing()) {
            mParent = parent;
            mParent.addView(PlayerSettingPopupWindow.this);
        }
    }

    public boolean isShowing() {
        return mParent != null;
    }

}
