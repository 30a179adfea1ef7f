/*
 * Full-screen player for one file path at a time. launch passes the path in the intent, and
 * onCreate binds the layout, builds a CrystalPlayerView behind the other views and starts
 * playback. From then on the player drives the UI through its update and single-tap callbacks,
 * while the seek bar, buttons, volume keys and settings popup drive the player. mUrl holds the
 * path now playing and is shared by the title, previous/next lookups and delete; startPlay is the
 * only place it changes. mPlayer is created in initView, and startPlay, the lifecycle handlers and
 * the controls all use it, so initView must run first.
 */
package com.melsatra.insta360moment.ui.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import java.io.File;

@NoOrientationControl
public class CrystalPlayerActivity extends BaseActivity {

    private static final String KEY_FILE = "file";
    private static final String TAG_DELETE_DIALOG = "TAG_DELETE_DIALOG";

    @Bind(R.id.player_perspective)
    ConstraintLayout mHeader;
    @Bind(R.id.player_share)
    TextView mTvTitle;
    @Bind(R.id.player_settings)
    SeekBar mSeekBar;
    @Bind(R.id.player_player_container)
    ImageView mBtnPlay;
    @Bind(R.id.player_previous)
    ImageView mPre;
    @Bind(R.id.player_perspective_text)
    ImageView mNext;
    @Bind(R.id.player_next)
    TextView mTvDuration;
    @Bind(R.id.player_header_bar)
    ConstraintLayout mControl;
    @Bind(R.id.player_free_capture)
    ConstraintLayout mBackground;

    private String mUrl;
    private boolean isHideControl;
    private CrystalPlayerView mPlayer;
    private PlayerSettingPopupWindow mSettingPopupWindow;

    @OnClick(R.id.player_filter_text)
    public void back() {
        finish();
    }

    @OnClick(R.id.player_perspective_image)
    public void onClickMore() {
        showSettingPopupWindow();
    }

    @OnClick(R.id.player_player_container)
    public void onClickBtn() {
        // Calls pause with the inverse of isPlaying: false while playing, true otherwise. The
        // button icon is not changed here; the next update callback redraws it from isPlaying.
        if (mPlayer.isPlaying()) {
            mPlayer.pause(false);
        } else {
            mPlayer.pause(true);
        }
    }

    @OnClick(R.id.player_previous)
    public void onClickPre() {
        String url = AirFileManager.getInstance().getPreviousVrv(mUrl);
        // An empty result, or the same path as the one now playing, means there is no other file
        // to move to, so the current file keeps playing instead of restarting.
        if (TextUtils.isEmpty(url) || url.equals(mUrl))
            return;
        startPlay(url);
    }

    @OnClick(R.id.player_perspective_text)
    public void onClickNext() {
        String url = AirFileManager.getInstance().getNextVrv(mUrl);
        if (TextUtils.isEmpty(url) || url.equals(mUrl))
            return;
        startPlay(url);
    }

    /**
     * The path travels as a string extra under KEY_FILE, and onCreate reads it back to start
     * playback.
     */
    public static void launch(Context context, String file) {
        Intent intent = new Intent(context, CrystalPlayerActivity.class);
        intent.putExtra(KEY_FILE, file);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added. Keep-screen-on stops the display sleeping during
        // playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_free_capture_preview);

        // Binding must follow setContentView so the IDs resolve, and initView must precede
        // startPlay because it creates mPlayer.
        ButterKnife.bind(this);
        initView();

        startPlay(getIntent().getStringExtra(KEY_FILE));

        isHideControl = false;
    }

    public void initView() {
        mPlayer = new CrystalPlayerView(getApplicationContext());
        // Index 0 places the player beneath the other children of mBackground, so the header and
        // controls draw on top of the video.
        mBackground.addView(mPlayer, 0);

        mSeekBar.setPadding(0, 0, 0, 0);

        mPlayer.setOnUpdateListener(() -> {
            // Wrapped in runOnUiThread so these view updates run on the UI thread, whatever thread
            // the player fires the callback on.
            runOnUiThread(() -> {
                // Progress and max both take the player's values divided by 1000, so they stay in
                // proportion. For example, a duration of 90,000,000 gives a max of 90,000, and a
                // current position of 45,000,000 gives a progress of 45,000.
                mSeekBar.setProgress((int) (mPlayer.getCurrentDuration() / 1000));
                mSeekBar.setMax((int) (mPlayer.getDuration() / 1000));
                mBtnPlay.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
                // The label divides by a further 1000 and rounds, so 45,000,000 and 90,000,000
                // reach getFormattedTime as 45 and 90.
                mTvDuration.setText(SystemUtils.getFormattedTime(
                        Math.round(mPlayer.getCurrentDuration() / 1000.0f / 1000.0f),
                        Math.round(mPlayer.getDuration() / 1000.0f / 1000.0f)));
            });
        });
        mPlayer.setSingleTapupListener(() -> {
            // Each single tap flips the flag and hides or shows the header, the control bar and
            // both skip buttons together. GONE also frees their layout space.
            isHideControl = !isHideControl;
            mControl.setVisibility(isHideControl ? View.GONE : View.VISIBLE);
            mHeader.setVisibility(isHideControl ? View.GONE : View.VISIBLE);
            mPre.setVisibility(isHideControl ? View.GONE : View.VISIBLE);
            mNext.setVisibility(isHideControl ? View.GONE : View.VISIBLE);

        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from the update callback arrive with
                // fromUser false, so they never feed back into seekTo.
                if (fromUser) {
                    // Scales the position onto the duration, multiplying before dividing to avoid
                    // truncation. With max equal to the duration in milliseconds (10,000), progress
                    // 2,500 maps to 2,500,000.
                    long timeFromPos = mPlayer.getDuration() * progress / seekBar.getMax();
                    mPlayer.seekTo(timeFromPos);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void startPlay(String url) {
        // The path must be non-null, since new File rejects null. The title shows only the last
        // path segment, so /x/clip.mp4 appears as clip.mp4.
        mUrl = url;
        mTvTitle.setText(new File(mUrl).getName());
        mPlayer.startPlay(mUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayer.onPause();
    }

    @Override
    protected void onResume() {
        // Sticky immersive mode hides the status and navigation bars. The layout flags lay the
        // content out as if those bars were hidden, so the video does not shift when they
        // reappear.
        mPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied on every focus change, gained or lost, so the bars are hidden again after the
        // popup or dialog has held focus.
        mPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The popup is created once and reused. Each call resets its toggles and visibilities from the
     * player's current state and replaces its listener, so the values shown always match the
     * player when it opens.
     */
    private void showSettingPopupWindow() {
        if (mSettingPopupWindow == null) {
            mSettingPopupWindow = new PlayerSettingPopupWindow();
        }

        mSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.USBWorkDownloadStatus.DOWNLOADED);
        mSettingPopupWindow.setRotationEnabled(false);
        mSettingPopupWindow.setRotationOn(true);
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
            public void onRotationChanged(boolean on) {
            }

            @Override
            public void onVRModeChanged(boolean enable) {
                // The choice is saved under player_vrmode before it is applied. Rotation is locked
                // while VR is on, and the field-of-view row shows only when the player reports VR
                // enabled.
                SharedPreferenceUtils.setBoolean("player_vrmode", enable);
                mSettingPopupWindow.setRotationEnabled(!enable);
                mPlayer.setVrMode(enable);
                mSettingPopupWindow.setFovVisibility(mPlayer.isVREnabled());
            }

            @Override
            public void onLogoChanged(boolean on) {
            }

            @Override
            public void onAntiShakeChanged(boolean on) {
            }

            @Override
            public void onGyroAutoChanged(boolean on) {
            }

            @Override
            public void onGyroManualClicked() {
            }

            @Override
            public void onRemovePurpleChanged(boolean on) {
            }

            @Override
            public void onDeleteClicked() {
                // The popup is dismissed first so the confirm dialog does not appear under it. The
                // title is formatted with a count of 1.
                mSettingPopupWindow.dismiss();
                AirConfirmDialog dialog = new AirConfirmDialog();
                dialog.setIcon(R.drawable.delete_disable)
                        .setTitle(AirApplication.getInstance().getString(R.string.delete_post_desc, String.valueOf(1)))
                        .setButtonConfirm(R.string.delete_logo)
                        .setButtonCancel(R.string.cancel_authorization_desc)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                AirFileManager.getInstance().deleteVrv(mUrl);
                                finish();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                dialog.show(getSupportFragmentManager(), TAG_DELETE_DIALOG);
            }

            @Override
            public void onFileInfoClicked() {
            }

            @Override
            public void onDownloadUSBWorkClicked() {
            }

            @Override
            public void onSeamlessClicked(boolean on) {
            }

            @Override
            public void onFovUpClicked() {
                // Field of view moves by one per tap, with no bound checked here. The text is read
                // back from the player, so it shows the value the player kept.
                mPlayer.setFov(mPlayer.getFov() + 1);
                mSettingPopupWindow.setFovText(mPlayer.getFov());
            }

            @Override
            public void onFovDownClicked() {
                mPlayer.setFov(mPlayer.getFov() - 1);
                mSettingPopupWindow.setFovText(mPlayer.getFov());
            }
        });

        if (!mSettingPopupWindow.isShowing()) {
            mSettingPopupWindow.showAtLocation(mHeader, Gravity.TOP, 0, SystemUtils.dp2px(56));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Volume down steps to the previous file and volume up to the next. Returning true
            // consumes these keys, so the volume does not change. All other keys fall through to
            // the default handling.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                onClickPre();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                onClickNext();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
