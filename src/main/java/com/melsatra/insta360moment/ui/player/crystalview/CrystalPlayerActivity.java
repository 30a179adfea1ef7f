/*
 * Full-screen player that builds a new CrystalPlayerView for each file and places it beneath the
 * overlay controls in mBackground. The path from the launch intent drives the first reInit. The
 * previous and next buttons ask AirFileManager for neighbouring files and call reInit again. The
 * player's update callback drives the seek bar, play icon and time text on the UI thread, and
 * dragging the seek bar seeks the player. Header and control bars share one visibility flag with a
 * five-second auto-hide, and a settings popup toggles gyro, VR mode and field of view, or deletes
 * the file.
 */
package com.melsatra.insta360moment.ui.player.crystalview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.NoOrientationControl;
import com.melsatra.insta360moment.ui.view.crystalplayer.CrystalPlayerView;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.weltatra.admin.lib.VREngine;

import java.io.File;

@NoOrientationControl
public class CrystalPlayerActivity extends BaseActivity {

    /**
     * Intent extra key under which launch stores the file path that onCreate reads back.
     */
    private static final String KEY_FILE = "file";

    @Bind(R.id.player_crytal_header)
    ConstraintLayout mHeader;

    @Bind(R.id.player_crytal_title)
    TextView mTvTitle;

    @Bind(R.id.player_crytal_seek_bar)
    SeekBar mSeekBar;

    @Bind(R.id.player_crytal_play_btn)
    ImageView mBtnPlay;

    @Bind(R.id.player_crytal_pre)
    ImageView mPre;

    @Bind(R.id.player_crytal_next)
    ImageView mNext;

    @Bind(R.id.player_crytal_duration)
    TextView mTvDuration;

    @Bind(R.id.player_crytal_control)
    ConstraintLayout mControl;

    @Bind(R.id.player_crytal_background)
    ConstraintLayout mBackground;

    /**
     * Path of the file now playing; updateTitle, deletion and the neighbour lookups all read it.
     */
    private String mUrl;
    /**
     * VR mode used for files that are not 3D themselves. It is first taken from the launch file
     * and then overwritten by the popup's VR toggle, so the choice carries over to the next file.
     */
    private boolean mIs3d = false;

    /**
     * True while the user drags the seek bar, so player updates do not move the thumb under the
     * finger.
     */
    private boolean mIsTouchSeekBar = false;

    private PlayerSettingPopupWindow mSettingPopupWindow;

    @OnClick(R.id.player_crytal_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.player_crytal_more)
    public void onClickMore() {
        // Hides the bars and cancels the pending auto-hide before the popup opens.
        setIsOperationBarVisiable(false);
        updateUI();
        showSettingPopupWindow();
    }

    @OnClick(R.id.player_crytal_play_btn)
    public void onClickBtn() {
        // pause(false) is called while playing and pause(true) otherwise, so the argument acts as
        // "should play". The play icon changes on the next update callback.
        if (mPlayer.isPlaying()) {
            mPlayer.pause(false);
        } else {
            mPlayer.pause(true);
        }
        // Only the flag and timer change here; the bars' views follow when updateUI next runs.
        setIsOperationBarVisiable(true);
    }

    @OnClick(R.id.player_crytal_pre)
    public void onClickPre() {
        setIsOperationBarVisiable(true);
        // Looks up the neighbour of the current path. An empty result, or the same path coming
        // back, leaves playback unchanged.
        final String url = AirFileManager.getInstance().getPreviousVrv(mUrl);
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            reInit(url);
        }
    }

    @OnClick(R.id.player_crytal_next)
    public void onClickNext() {
        setIsOperationBarVisiable(true);
        final String url = AirFileManager.getInstance().getNextVrv(mUrl);
        if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
            reInit(url);
        }
    }

    private CrystalPlayerView mPlayer;

    /**
     * Packs the path into the intent and starts the activity from the caller's context.
     */
    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, CrystalPlayerActivity.class);
        intent.putExtra(KEY_FILE, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_crytal_player);
        // Binding must follow setContentView, because it looks up views in the inflated layout. It
        // must also come before reInit, which uses mBackground.
        ButterKnife.bind(this);
        // Only the launch file sets the initial VR flag; later files reuse it unless they are 3D
        // themselves.
        mIs3d = VREngine.Is3DVRF(getIntent().getStringExtra(KEY_FILE));
        reInit(getIntent().getStringExtra(KEY_FILE));
        setIsOperationBarVisiable(true);
    }

    public void reInit(final String url) {
        // Each file gets a fresh view. The old one is detached and destroyed first, so only one
        // player is ever attached.
        if (mPlayer != null) {
            mBackground.removeView(mPlayer);
            mPlayer.destroy();

        }
        // initView assigns mPlayer, so it must run before startPlay and setVrMode below.
        initView();
        mUrl = url;
        updateTitle();
        mPlayer.startPlay(mUrl);
        // A 3D file forces VR on. Otherwise the remembered mIs3d applies, for example after the
        // user turned VR on for the previous file.
        if (VREngine.Is3DVRF(url)) {
            mPlayer.setVrMode(true);
        } else {
            mPlayer.setVrMode(mIs3d);
        }
    }

    public void initView() {
        mPlayer = new CrystalPlayerView(this);
        // Index 0 makes the player the first child, drawn beneath the header and control bars.
        mBackground.addView(mPlayer, 0);

        // Adds 20 dp of vertical padding to the seek bar. This and all the listeners below are set
        // again on every reInit.
        mSeekBar.setPadding(0, SystemUtils.dp2px(20), 0, SystemUtils.dp2px(20));

        mPlayer.setOnUpdateListener(() -> {
            // Views are changed only on the UI thread. The null check skips callbacks that arrive
            // after onDestroy has cleared mPlayer.
            CrystalPlayerActivity.this.runOnUiThread(() -> {
                if (mPlayer == null) {
                    return;
                }
                if (!mIsTouchSeekBar) {
                    mSeekBar.setProgress((int) (mPlayer.getCurrentDuration() / 1000));
                }
                // The max is refreshed on each update, using the same /1000 scale as the progress.
                mSeekBar.setMax((int) (mPlayer.getDuration() / 1000));
                mBtnPlay.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
                // Both values are divided by one million and rounded before formatting, e.g.
                // 90,400,000 becomes 90.
                mTvDuration.setText(SystemUtils.getFormattedTime(Math.round(mPlayer.getCurrentDuration() / 1000F / 1000F), Math.round(mPlayer.getDuration() / 1000f / 1000f)));
            });
        });

        mPlayer.setSingleTapupListener(() -> {
            // A tap on the video toggles the bars and applies the change right away.
            setIsOperationBarVisiable(!isControlVisiable);
            updateUI();
        });


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags restart the auto-hide timer; progress set by the update callback
                // does not.
                if (fromUser) {
                    CrystalPlayerActivity.this.setIsOperationBarVisiable(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsTouchSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsTouchSeekBar = false;
                // A max of 0 (duration under 1000) would make the division below fail, so the seek
                // is skipped.
                if (seekBar.getMax() == 0) {
                    return;
                }
                // The bar counts milliseconds; multiplying before dividing keeps precision in long
                // arithmetic, e.g. duration 60,000,000, progress 30,000, max 60,000 gives 30,000,000.
                long pos = mPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax();
                mPlayer.seekTo(pos);
            }
        });
    }

    /**
     * Shared visibility flag for the header, controls, arrows and seek bar.
     * setIsOperationBarVisiable sets it and updateUI applies it.
     */
    private boolean isControlVisiable;

    private void updateUI() {
        // Every bar follows the same flag, and the title is refitted each time the bars reappear.
        mControl.setVisibility(isControlVisiable ? View.VISIBLE : View.GONE);
        mHeader.setVisibility(isControlVisiable ? View.VISIBLE : View.GONE);
        mPre.setVisibility(isControlVisiable ? View.VISIBLE : View.GONE);
        mNext.setVisibility(isControlVisiable ? View.VISIBLE : View.GONE);
        mSeekBar.setVisibility(!isControlVisiable ? View.GONE : View.VISIBLE);
        if (isControlVisiable) {
            updateTitle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept awake only while the activity is in the foreground, and the player
        // pauses and resumes along with it.
        setScreenAlwaysWaked(false);
        mPlayer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenAlwaysWaked(true);
        mPlayer.onResume();
    }


    private void showSettingPopupWindow() {
        // The popup is built once and reused. Each opening re-reads the player state and replaces
        // the listener.
        if (mSettingPopupWindow == null) {
            mSettingPopupWindow = new PlayerSettingPopupWindow(this);

        }
        mSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.USBWorkDownloadStatus.DOWNLOADED);
        // Gyro rotation can be toggled only while VR mode is off.
        mSettingPopupWindow.setRotationEnabled(!mPlayer.isVREnabled());
        mSettingPopupWindow.setRotationOn(mPlayer.getGyroEnable());
        mSettingPopupWindow.setVRModeOn(mPlayer.isVREnabled());

        mSettingPopupWindow.setAntiShakeVisibility(false);
        mSettingPopupWindow.setAutoFixVisibility(false);
        mSettingPopupWindow.setManualFixVisibility(false);
        mSettingPopupWindow.setRotationVisibility(true);
        mSettingPopupWindow.setVRModeVisibility(true);
        mSettingPopupWindow.setRemovePurpleVisibility(false);
        mSettingPopupWindow.setDownloadFromCameraVisibility(true);
        mSettingPopupWindow.setFileInfoVisibility(false);
        mSettingPopupWindow.setLogoVisibility(false);
        mSettingPopupWindow.setSeamlessVisibility(false);
        mSettingPopupWindow.setFovText(mPlayer.getFov());
        mSettingPopupWindow.setFovVisibility(mPlayer.isVREnabled());

        mSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
            @Override
            public void onAntiShakeChanged(boolean isOn) {

            }

            @Override
            public void onLogoChanged(boolean isOn) {

            }

            @Override
            public void onRotationChanged(boolean isOn) {
                mPlayer.setGyroEnable(isOn);
            }

            @Override
            public void onDownloadUSBWorkClicked() {

            }

            @Override
            public void onDeleteClicked() {
                // The popup closes before the confirm dialog appears. The file is deleted only on
                // confirm, and the screen then finishes instead of moving to another file.
                mSettingPopupWindow.dismiss();
                AirConfirmDialog deleteDialog = new AirConfirmDialog();
                // The count argument "1" fills the shared multi-file delete confirmation text.
                deleteDialog.setIcon(R.drawable.delete_file_icon)
                        .setTitle(AirApplication.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                        .setButtonConfirm(R.string.delete)
                        .setButtonCancel(R.string.cancel)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                AirFileManager.getInstance().deleteVrv(mUrl);
                                CrystalPlayerActivity.this.finish();
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });
                deleteDialog.show(CrystalPlayerActivity.this.getSupportFragmentManager(), TAG_DELETE_DIALOG);
            }

            @Override
            public void onFileInfoClicked() {
            }

            @Override
            public void onSeamlessClicked(boolean isOn) {

            }

            @Override
            public void onVRModeChanged(boolean isOn) {
                // The choice is saved as a preference and copied into mIs3d so the next file keeps
                // it. The popup then re-reads the player's resulting state rather than relying on
                // isOn.
                SharedPreferenceUtils.setBoolean("player_vrmode", isOn);
                mSettingPopupWindow.setRotationEnabled(!isOn);
                mIs3d = isOn;
                mPlayer.setVrMode(isOn);

                mSettingPopupWindow.setFovVisibility(mPlayer.isVREnabled());
                mSettingPopupWindow.setRotationOn(mPlayer.getGyroEnable());
                mSettingPopupWindow.setRotationEnabled(!mPlayer.isVREnabled());
            }

            @Override
            public void onRemovePurpleChanged(boolean isOn) {

            }

            @Override
            public void onGyroManualClicked() {

            }

            @Override
            public void onGyroAutoChanged(boolean isOn) {

            }

            @Override
            public void onFovUpClicked() {
                // The field of view moves one step per click. The label shows the value read back
                // from the player, not the computed one.
                mPlayer.setFov(mPlayer.getFov() + 1);
                mSettingPopupWindow.setFovText(mPlayer.getFov());
            }

            @Override
            public void onFovDownClicked() {
                mPlayer.setFov(mPlayer.getFov() - 1);
                mSettingPopupWindow.setFovText(mPlayer.getFov());
            }
        });

        // If the popup is already open it is not shown again, though its settings and listener
        // have just been refreshed.
        if (!mSettingPopupWindow.isShowing()) {
            mSettingPopupWindow.show((ViewGroup) getWindow().getDecorView());
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the hide runnable runs
     * there and can change views.
     */
    private Handler mHideOperationHandler = new Handler();
    private Runnable mHideOperationRunnable = () -> {
        setIsOperationBarVisiable(false);
        updateUI();
    };

    /**
     * Every call cancels any pending hide first. Showing restarts a 5,000 ms countdown, so each
     * action extends visibility: taps at 0 s and 3 s hide the bars at 8 s. Views change only
     * through updateUI.
     */
    private void setIsOperationBarVisiable(boolean visiable) {
        isControlVisiable = visiable;
        if (!isControlVisiable) {
            mHideOperationHandler.removeCallbacks(mHideOperationRunnable);
        } else {
            mHideOperationHandler.removeCallbacks(mHideOperationRunnable);
            mHideOperationHandler.postDelayed(mHideOperationRunnable, 5 * 1000);
        }
    }


    private static final String TAG_DELETE_DIALOG = "TAG_DELETE_DIALOG";


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending hide is cancelled so it cannot run after destruction. Clearing mPlayer makes
        // late update callbacks return early.
        mHideOperationHandler.removeCallbacks(mHideOperationRunnable);
        mPlayer.destroy();
        mPlayer = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refits the title, because the title view's width can differ after a focus or
        // configuration change.
        updateTitle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();
    }

    private void updateTitle() {
        // Posted to the view so the measuring runs later on the UI thread, once the view has a
        // width.
        mTvTitle.post(() -> {
            String originText = new File(mUrl).getName();
            float originTextWidth = mTvTitle.getPaint().measureText(originText);

            final float textViewWidth = mTvTitle.getWidth();

            // When the whole file name fits, it is shown unchanged.
            if (textViewWidth >= originTextWidth) {
                mTvTitle.setText(originText);
            } else {

                int lastIndexOfPoint = originText.lastIndexOf(".");

                // If there is no dot, or the extension part alone is wider than the view, the full
                // name is set unchanged.
                if (lastIndexOfPoint == -1) {
                    mTvTitle.setText(originText);
                } else {
                    Log.i("dev", "" + lastIndexOfPoint);
                    String prefixText = originText.substring(0, lastIndexOfPoint);
                    // The suffix is the extension with its dot, preceded by "..", so "clip.mp4"
                    // splits into prefix "clip" and suffix "...mp4".
                    String suffixText = ".." + originText.substring(lastIndexOfPoint, originText.length());
                    float prefixWidth = mTvTitle.getPaint().measureText(prefixText);
                    float suffixWidth = mTvTitle.getPaint().measureText(suffixText);
                    if (suffixWidth > textViewWidth) {
                        mTvTitle.setText(originText);
                    } else {
                        // shorten the name part until "name..ext" fits the view width
                        while (textViewWidth - prefixWidth < suffixWidth) {
                            prefixText = prefixText.substring(0, prefixText.length() - 1);
                            prefixWidth = mTvTitle.getPaint().measureText(prefixText);
                        }
                        // With 10 px per character, an 80 px view and "holiday.mp4": the prefix is
                        // 70 px and "...mp4" is 60 px, so trimming stops at "ho" (20 px) and the
                        // view shows "ho...mp4".
                        mTvTitle.setText(prefixText + suffixText);
                    }
                }
            }
        });
    }

}
