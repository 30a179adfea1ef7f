/*
 * Full-screen viewer that plays one photo or video item at a time from a private list and lets the
 * user change viewing mode, filters, VR, seamless stitching and other settings, share the item or
 * delete it. `onCreate` builds that list with `setCategories` and wires the player view's
 * callbacks, and the first window focus opens the cached item through `playSource`. `playSource`
 * saves the previous item's settings and then either starts a USB download or calls `startPlay`.
 * Player callbacks and background RxJava work are moved onto the UI thread, where `updateUI`
 * redraws every control from `mAirWork`, the player state and the bar flag. EventBus handlers pick
 * out their own login, download, category and validity events by comparing event ids.
 */
package com.melsatra.insta360moment.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.utils.VideoInfoParser;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.analytics.umeng.UmengPlayerAnalytics;
import com.melsatra.insta360moment.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360moment.event.AirCategoryUpdateEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkProgressEvent;
import com.melsatra.insta360moment.event.AirDownloadUSBWorkResultEvent;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.model.manager.model.Work;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.mvp.view.FreeCaptureActivity;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.base.NoOrientationControl;
import com.melsatra.insta360moment.ui.player.sticker.StickerActivity;
import com.melsatra.insta360moment.ui.share.SharePopupWindow;
import com.melsatra.insta360moment.ui.share.single.ShareEditActivity;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.player.BasePlayerView;
import com.melsatra.insta360moment.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360moment.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360moment.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360moment.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360moment.ui.view.toast.AirToast;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@LayoutId(R.layout.activity_player)
@NoOrientationControl
public class PlayerActivity extends BaseActivity {

    /**
     * Prefix of this screen's private list key; `getCurrentCategory` appends
     * `mPlayerCategoryEventId`, e.g. id 42 gives "category_player42".
     */
    private static final String CATEGORY_PLAYER = "category_player";
    private static final Logger sLogger = Logger.getLogger(PlayerActivity.class);

    /**
     * Tags for the confirm dialogs shown through the support fragment manager.
     */
    private static final String DIALOG_FILE_NOT_EXIST_TAG = "dialog_file_not_exist_tag";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_AIRWORK_DOWNLOAD = "dialog_airwork_download";
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";

    @Bind(R.id.player_header_bar)
    LinearLayout mHeaderBar;
    @Bind(R.id.player_title)
    TextView mTitle;
    @Bind(R.id.player_previous)
    ImageView mPrevious;
    @Bind(R.id.player_next)
    ImageView mNext;
    @Bind(R.id.player_bottom_bar)
    LinearLayout mBottomBar;
    @Bind(R.id.player_player_container)
    FrameLayout mPlayerContainer;
    @Bind(R.id.player_video_progress)
    DiscreteSeekBar mVideoProgress;
    @Bind(R.id.player_video_control)
    ImageView mVideoControl;
    @Bind(R.id.player_video_time)
    TextView mVideoTime;
    @Bind(R.id.player_filter_text)
    TextView mFilterText;

    @Bind(R.id.player_sticker)
    LinearLayout mSticker;
    @Bind(R.id.player_sticker_image)
    ImageView mStickerImage;
    @Bind(R.id.player_sticker_text)
    TextView mStickerText;

    @Bind(R.id.player_perspective_image)
    ImageView mPerspectiveImage;
    @Bind(R.id.player_perspective_text)
    TextView mPerspectiveText;
    @Bind(R.id.player_filter)
    LinearLayout mFilter;
    @Bind(R.id.player_perspective)
    LinearLayout mPerspective;
    @Bind(R.id.player_free_capture)
    ImageView mFreeCapture;

    /**
     * Also read by the auto-hide runnable, which keeps the bars up while the filter popups are
     * open.
     */
    private boolean mIsFilterPopupVisible;   // 风格和美化滤镜面板
    /**
     * Written only through `setIsOperationBarVisiable`, which also schedules or cancels the
     * 5-second auto-hide.
     */
    private boolean mIsOperationBarVisiable;
    /**
     * Cleared on the first window focus so the initial item is opened once, not on every focus
     * change.
     */
    private boolean mIsInit = true;

    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    /**
     * The item on screen; `deleteCurrentAirWork` sets it to null, after which `updateUI` and
     * `saveSettingsToFile` do nothing.
     */
    private AirWork mAirWork;
    /**
     * Source category names; `setCategories` merges their lists, and `deleteCurrentAirWork` and
     * `onAirCategoryUpdateEvent` iterate over them.
     */
    private String[] mCategories;
    private PlayerPlayerView mPlayer;
    /**
     * A fresh counter value on each non-empty `setCategories`, so every rebuilt list gets its own
     * key.
     */
    private int mPlayerCategoryEventId;
    /**
     * Matched against download progress and result events so that only the current download
     * updates this screen.
     */
    private int mDownloadUSBWorkEventId;
    private ShareTarget mShareTarget;
    /**
     * Matched against `AirLoginEvent` ids so that only the login started from the share popup
     * opens the share editor.
     */
    private int mShareLoginEventId;
    /**
     * Index into `Perspective.values()`; 0 is `FISH_EYE`, which matches the starting value set in
     * `onCreate`.
     */
    private int mPerspectiveIndex;   // 全景模式类型
    /**
     * Declaration order sets the cycling order used by `onPerspectiveClicked` and the mapping used
     * by the switches below.
     */
    private enum Perspective {
        FISH_EYE, PERSPECTIVE, LITTLE_STAR, MAGIC_BALL
    }
    /**
     * Field of view pushed to the player after each source load and each VR toggle; the FOV
     * buttons keep it equal to the player's value.
     */
    private double mFov;
    /**
     * VR flag that `startPlay` hands to the player before each load; it comes from the intent and
     * is changed by the VR toggle.
     */
    private boolean mIs3d = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A VR launch locks the screen to sensor landscape before any view work is done.
        mIs3d = getIntent().getBooleanExtra("PLAYER_VR_MODE", false);
        if (mIs3d) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Read from preferences with a default of 96 when no value is stored.
        mFov = SharedPreferenceUtils.getFloat("player_fov", 96);
        setFullScreen(true);
        // When the requested categories hold no items, `setCategories` calls `finish`, but the
        // rest of `onCreate` still runs.
        setCategories(getIntent().getStringArrayExtra("file_list_categories"));
        // Starts with the bars shown, which also queues the first automatic hide 5 seconds later.
        setIsOperationBarVisiable(true);
        mIsFilterPopupVisible = false;

        mPerspectiveIndex = 0;

        // The player view is created in code and added to the container below; the lifecycle
        // methods forward to it.
        mPlayer = new PlayerPlayerView(this);
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                // This callback may arrive off the main thread, so the loading-dialog change is
                // posted to the UI thread.
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer.isLoadingExtraData()) {
                            // The loading dialog can be cancelled, and cancelling leaves the
                            // screen altogether.
                            showLoading(true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // 手动取消加载时结束Activity
                                    finish();
                                }
                            });
                        } else {
                            hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The callback fires both when loading starts and when it ends; the start of
                // playback is recorded only once loading has finished.
                if (!mPlayer.isLoadingSource()) {
                    UmengPlayerAnalytics.playerStart(mAirWork);
                }

                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is hidden in both directions, so the dialog that
                        // `playSource` shows disappears when loading starts.
                        hideLoading();

                        // The seamless toggle is disabled during a load; its handler also ignores
                        // clicks while loading.
                        if (mPlayerSettingPopupWindow != null) {
                            if (mPlayer.isLoadingSource()) {
                                mPlayerSettingPopupWindow.setSeamlessEnabled(false);
                            } else {
                                mPlayerSettingPopupWindow.setSeamlessEnabled(true);
                            }
                        }

                        if (mPlayer != null) {
                            // `startPlay` sets the VR state before each load, so the container
                            // width is reapplied here to match it.
                            updatePlayerWidth();
                            mPlayer.setFov(mFov);
                            // The bars are hidden after each load change; this cancels any pending
                            // auto-hide.
                            setIsOperationBarVisiable(false);
                            updateUI();
                        }
                    }
                });
            }

            @Override
            public void onSourceLoadError() {
                UmengPlayerAnalytics.playerLoadSourceError(mAirWork);
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 删除无缝相关东西并重新play原图
                        if (mAirWork.isPhotoOpenSeamless()) {
                            // When a seamless photo fails to load, the blended file is deleted,
                            // the item falls back to its own source and is replayed, and the
                            // popup's toggle is turned off.
                            String seamlessUrl = mAirWork.getSeamlessUrl();
                            File file = new File(seamlessUrl);
                            if (file.exists()) {
                                file.delete();
                            }
                            mAirWork.setSeamlessUrl(null);
                            startPlay();
                            if (mPlayerSettingPopupWindow != null) {
                                mPlayerSettingPopupWindow.setSeamlessOn(false);
                            }
                        } else if (mAirWork.getLocalWork() != null) {
                            // The damage dialog appears only for items that have a local copy;
                            // failures of camera-only items show nothing.
                            showFileDamageDialog();
                        }
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long position, long length) {
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress ticks drive the full UI refresh, which moves the seek bar and
                        // the time label.
                        updateUI();
                    }
                });
            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });
        // A tap on the player toggles the bars and always closes the filter popups.
        mPlayer.setPlayerPlayerViewListener(new PlayerPlayerView.IPlayerPlayerViewListener() {
            @Override
            public void onTapUp() {
                setIsOperationBarVisiable(!mIsOperationBarVisiable);
                setFilterPopupVisible(false);
                updateUI();
            }
        });
        mPlayerContainer.addView(mPlayer);

        mVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // `updateUI` also sets the progress in code, so only changes made by the user
                // seek, which avoids a seek on every refresh.
                if (!fromUser || mPlayer == null) {
                    return;
                }
                // Dragging to the end wraps to the start, e.g. with a max of 10000 a value of
                // 10000 seeks to 0.
                mPlayer.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer != null) {
                    // Playback is held during the drag and resumed on release, so seeks land on a
                    // paused player.
                    mPlayer.pause(false);
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.resume();
                }
            }
        });

        mFreeCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free capture needs an item and a local file; an item that exists only on the
                // camera gets the download prompt instead.
                if (mAirWork == null) {
                    sLogger.e("start free capture, but AirWork is null");
                    return;
                }

                if (mAirWork.getLocalWork() == null) {
                    showUSBWorkDownloadDialog(mAirWork);
                    return;
                }

                // The item reaches the next screen through the file manager's cache, and only the
                // path goes in the intent.
                AirFileManager.getInstance().setAirWorkCache(mAirWork);

                Intent intent = new Intent();
                intent.putExtra("videoPath", mAirWork.getUrl());
                intent.setClass(PlayerActivity.this, FreeCaptureActivity.class);
                startActivity(intent);

                if (mPlayer != null) {
                    // The player's resources are released after the free capture screen has been
                    // started.
                    mPlayer.destroyResources();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the launches in this class: 1003 is the share editor, 1006 the
        // sticker editor and 1007 manual fix.
        switch (requestCode) {
            case 1003:
                //分享完成后返回
                if (resultCode == ShareEditActivity.RESULT_SHARE_DONE) {
                    String toastText = data.getStringExtra("share_result_toast");
                    if (toastText != null && !toastText.equals("")) {
                        showToast(new AirToast().setInfoText(toastText));
                    }
                }
                break;
            case 1006:
                if (resultCode == StickerActivity.RESULT_STICKER_SAVED) {
                    // After a saved sticker the list is rebuilt from the PHONE category and the
                    // cached item is played; `playSource` ignores it if its URL equals the current
                    // one.
                    setCategories(new String[]{AirFileManager.Category.PHONE.name()});
                    playSource(AirFileManager.getInstance().getAirWorkCache());
                } else if (resultCode == StickerActivity.RESULT_STICKER_FAILED) {
                    showToast(new AirToast().setInfoText(R.string.sticker_save_fail));
                }
                break;
            case 1007:
                // This result code from manual fix resets the gyro manual matrix to the player's
                // default.
                if (resultCode == 1006) {
                    mPlayer.setGyroManualMatrix(mPlayer.getGyroManualMatrixDefault());
                }
                break;
            default:
                break;
        }
        // Every result, whatever the request code, is also passed to the selected share target for
        // logins that return through an activity result.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is kept awake only while the activity is in the foreground; `onPause`
        // releases this.
        setScreenAlwaysWaked(true);
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Playback starts on the first focus, with the item taken from the file manager's cache;
        // later focus changes are ignored.
        if (mIsInit) {
            mIsInit = false;
            AirWork airWorkCache = AirFileManager.getInstance().getAirWorkCache();
            playSource(airWorkCache);
        }
    }

    @Override
    protected void onPause() {
        // Pausing closes the filter popups and writes any changed settings of the current item.
        mPlayer.onPause();
        setScreenAlwaysWaked(false);
        setFilterPopupVisible(false);

        saveSettingsToFile();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Reports watched fraction as position over duration, e.g. 3000 ms of 12000 ms gives 0.25.
        UmengPlayerAnalytics.playerEnd(mAirWork, 1.0f * mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());

        mPlayer.setBasePlayerViewListener(null);
        mPlayer.onDestroy();
        // Drops the private list created by `setCategories` and cancels a pending auto-hide so it
        // cannot run after destruction.
        AirFileManager.getInstance().removeAirWorkList(getCurrentCategory());
        mHideOperationHandler.removeCallbacks(mHideOperationRunnable);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The title text and the time label's weight depend on orientation, so a rotation needs a
        // full refresh.
        updateUI();
    }

    private void updateUI() {
        // Nothing is drawn without an item, which is the case after a delete, or once the activity
        // is finishing or destroyed.
        if (mAirWork == null) {
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Photo formats hide the video controls and show the filter and perspective labels.
        boolean isOriginImage = SystemUtils.isJpegOrInsp(mAirWork.getUrl());

        // In portrait the title is the creation time, using a fixed numeric pattern for simplified
        // Chinese and an English medium format otherwise; in landscape it is the item name.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Date date = new Date(mAirWork.getCreateTime());
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                mTitle.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
            } else {
                mTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(date));
            }
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 5;
        } else {
            mTitle.setText(mAirWork.getName());
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 10;
        }

        mVideoProgress.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        // Positions are milliseconds truncated to int for the seek bar.
        mVideoProgress.setProgress((int) mPlayer.getVideoCurrentPosition());
        mVideoProgress.setMax((int) mPlayer.getVideoTotalDuration());
        mVideoControl.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        mVideoControl.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);

        mVideoTime.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        // The label uses whole seconds, rounded, e.g. 61499 ms shows as 61 and 61500 ms as 62.
        mVideoTime.setText(SystemUtils.getFormattedTime(Math.round(mPlayer.getVideoCurrentPosition() / 1000.0f),
                Math.round(mPlayer.getVideoTotalDuration() / 1000.0f)));

        // Filter and perspective buttons exist only for panoramic items.
        mFilter.setVisibility(mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mFilterText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);
        // The sticker button is always hidden here, though its label colour is still updated,
        // dimmed for JPEG.
        mSticker.setVisibility(View.GONE);
        if (SystemUtils.isJpeg(mAirWork.getUrl())) {
            mStickerText.setTextColor(Color.parseColor("#33FFFFFF"));
        } else {
            mStickerText.setTextColor(getResources().getColorStateList(R.drawable.player_button_text));
        }
        mPerspective.setVisibility(mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mPerspectiveText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);

        mHeaderBar.setVisibility(mIsOperationBarVisiable ? View.VISIBLE : View.GONE);
        // The bottom bar shows when the bars are visible and the item is panoramic or a
        // non-panoramic video, so a plain photo never shows it.
        mBottomBar.setVisibility(mIsOperationBarVisiable && (
                (!mAirWork.isUnPanorama())
                        || (mAirWork.isUnPanorama() && mAirWork.isVideo())) ? View.VISIBLE : View.GONE);
        mPrevious.setVisibility(mIsOperationBarVisiable ? View.VISIBLE : View.GONE);
        // Previous and next are disabled during a load because `playSource` ignores requests while
        // loading.
        mPrevious.setEnabled(!mPlayer.isLoadingSource());
        mNext.setVisibility(mIsOperationBarVisiable ? View.VISIBLE : View.GONE);
        mNext.setEnabled(!mPlayer.isLoadingSource());
        mFreeCapture.setVisibility(mIsOperationBarVisiable && !mAirWork.isUnPanorama() && mAirWork.isVideo() ? View.VISIBLE : View.GONE);

        // The icon and label follow `mPerspectiveIndex`, which `setPerspectiveEffectStrategy`
        // updates.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPerspectiveImage.setImageResource(R.drawable.player_fish_eye);
                mPerspectiveText.setText(getString(R.string.fisheye));
                break;
            case PERSPECTIVE:
                mPerspectiveImage.setImageResource(R.drawable.player_perspective);
                mPerspectiveText.setText(getString(R.string.selection_perspective));
                break;
            case LITTLE_STAR:
                mPerspectiveImage.setImageResource(R.drawable.player_little_star);
                mPerspectiveText.setText(getString(R.string.little_star));
                break;
            case MAGIC_BALL:
                mPerspectiveImage.setImageResource(R.drawable.player_magic_ball);
                mPerspectiveText.setText(getString(R.string.magicball));
                break;
        }
    }

    private void updatePlayerWidth() {
        if (mPlayer != null) {
            // In VR the container is centred and capped at the smaller of the app width and a
            // fixed width, which is a fixed pixel value for one device brand and 122 mm converted
            // to pixels otherwise.
            if (mPlayer.isVREnabled()) {
                int[] applicationSize = SystemUtils.getApplicationSize(this);
                // VR模式下限制播放区域宽度
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.min(applicationSize[0], Build.BRAND.toLowerCase().equals("huawei") ? 1937 : SystemUtils.mm2px(122)), ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mPlayerContainer.setLayoutParams(layoutParams);
            } else {
                // Outside VR the container fills the whole screen.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mPlayerContainer.setLayoutParams(layoutParams);
            }
        }
    }

    private void setFilterPopupVisible(boolean visiable) {
        mIsFilterPopupVisible = visiable;
        // Showing builds new style and beauty popups each time, seeded with the player's current
        // values; hiding dismisses whichever are showing.
        if (mIsFilterPopupVisible) {
            // 初始化FilterPopupWindow
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(SystemUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, StyleFilter styleFilter) {
                    UmengPlayerAnalytics.playerStyleFilterClick(styleFilter);
                    if (mPlayer != null) {
                        // A selection applies to the player at once; `saveSettingsToFile` later
                        // stores it on the item.
                        mPlayer.setStyleFilter(styleFilter);
                    }
                }
            });
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(SystemUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, int level) {
                    UmengPlayerAnalytics.playerBeautyFilterClick(level);
                    if (mPlayer != null) {
                        mPlayer.setBeautyFilterLevel(level);
                    }
                }
            });
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();

            // 显示FilterPopupWindow
            if (!mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                // The style popup sits right above the bottom bar, and the beauty popup sits 116
                // dp higher so the two stack.
                mStyleFilterPopupWindow.showAtLocation(
                        mBottomBar,
                        Gravity.LEFT | Gravity.BOTTOM,
                        0,
                        mBottomBar.getMeasuredHeight()
                );
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation(
                        mBottomBar,
                        Gravity.LEFT | Gravity.BOTTOM,
                        0,
                        mBottomBar.getMeasuredHeight() + SystemUtils.dp2px(116)
                );
            }
        } else {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }

    private void setPerspectiveEffectStrategy(int index) {
        // Choosing the current mode does nothing, so analytics and the strategy swap run only on a
        // real change.
        if (index == mPerspectiveIndex) {
            return;
        }

        UmengPlayerAnalytics.playerStrategyChanged(mAirWork, Perspective.values()[index].name());

        mPerspectiveIndex = index;

        // Each mode gets a new render strategy instance on the player.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPlayer.setRenderEffectStrategy(new FishEyeStrategy(), true);
                break;
            case PERSPECTIVE:
                mPlayer.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                break;
            case LITTLE_STAR:
                mPlayer.setRenderEffectStrategy(new LittleStarStrategy(), true);
                break;
            case MAGIC_BALL:
                mPlayer.setRenderEffectStrategy(new MagicBallStrategy(-1.0, 1588.0), true);
                break;
        }
    }

    private void showFileDamageDialog() {
        // A missing file gets a single confirm button that deletes the item and exits; an existing
        // but unreadable file offers delete or cancel, and cancel only exits.
        if (!mAirWork.getLocalWork().getFile().exists()) {
            new AirConfirmDialog()
                    .setIcon(R.drawable.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setCancelBtnVisible(false)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            deleteCurrentAirWork();
                            PlayerActivity.this.finish();
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_NOT_EXIST_TAG);
        } else {
            new AirConfirmDialog()
                    .setIcon(R.drawable.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setButtonConfirm(R.string.delete)
                    .setButtonCancel(R.string.cancel)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            deleteCurrentAirWork();
                            PlayerActivity.this.finish();
                        }

                        @Override
                        public void onCancelClicked() {
                            PlayerActivity.this.finish();
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
        }
    }

    @OnClick(R.id.player_back)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick({R.id.player_next, R.id.player_previous})
    public void onPreviousNextClick(View view) {
        switch (view.getId()) {
            case R.id.player_next:
                findAirWork(false, false);
                break;
            case R.id.player_previous:
                findAirWork(true, false);
                break;
        }
    }

    /**
     * Asks the file manager for the neighbour of the current item in the private list, passing
     * `isPhotoPreview` through (it is true for volume-key navigation). `playSource` ignores a null
     * result or the same URL.
     */
    public void findAirWork(boolean isPrevious, boolean isPhotoPreview) {
        AirWork airWork;
        if (isPrevious) {
            airWork = AirFileManager.getInstance().getPreviousAirWork(getCurrentCategory(), isPhotoPreview, mAirWork);
        } else {
            airWork = AirFileManager.getInstance().getNextAirWork(getCurrentCategory(), isPhotoPreview, mAirWork);
        }

        playSource(airWork);
        setFilterPopupVisible(false);
        updateUI();
    }

    @OnClick(R.id.player_share)
    public void onShareClick(View view) {
        if (mAirWork != null) {
            // 判断下最终文件是否存在，如果不存在的话提示下载
            if (mAirWork.getLocalWork() == null) {
                showUSBWorkDownloadDialog(mAirWork);
                return;
            }

            UmengPlayerAnalytics.playerShareClicked(getIntent().getIntExtra("player_activity_from", 0), mAirWork);
            setIsOperationBarVisiable(false);
            setFilterPopupVisible(false);
            updateUI();

            // PRO_8K and PRO_8K3D items are exported straight to local storage instead of opening
            // the share popup.
            if (mAirWork.getDetailType() == Work.DetailType.PRO_8K ||
                    mAirWork.getDetailType() == Work.DetailType.PRO_8K3D) {
                mAirWork.exportToLocal(this);
            } else {
                AirFileManager.getInstance().setAirWorkCache(mAirWork);

                SharePopupWindow sharePopupWindow = new SharePopupWindow();
                // The popup type comes from photo versus video, split further by panoramic versus
                // plain.
                if (SystemUtils.isJpegOrInsp(mAirWork.getUrl())) {
                    if (mAirWork.isUnPanorama()) {
                        sharePopupWindow.setType(SharePopupWindow.Type.NORMAL_PHOTO);
                    } else {
                        sharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
                    }
                } else {
                    if (mAirWork.isUnPanorama()) {
                        sharePopupWindow.setType(SharePopupWindow.Type.NORMAL_VIDEO);
                    } else {
                        sharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
                    }
                }

                sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(ShareTarget shareTarget) {
                        UmengPlayerAnalytics.playerShareTargetSelected(mAirWork, shareTarget);

                        mShareTarget = shareTarget;
                        // The login uses a fresh event id, which `onAirLoginEvent` matches before
                        // opening the share editor.
                        mShareLoginEventId = AirApplication.getInstance().getEventId();
                        mShareTarget.login(mShareLoginEventId, PlayerActivity.this);
                    }
                });
                sharePopupWindow.setTitle(getString(R.string.export_share_to));
                sharePopupWindow.show(this);
            }
        }
    }

    @OnClick(R.id.player_settings)
    public void onSettingsClicked() {
        setIsOperationBarVisiable(false);
        setFilterPopupVisible(false);
        updateUI();

        showPlayerSettingPopupWindow();
    }

    /**
     * The popup is created once and reused. Each call syncs every toggle and visibility from the
     * player and the item, and installs the listener again.
     */
    private void showPlayerSettingPopupWindow() {
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow(PlayerActivity.this);
        }
        // Head-tracking rotation cannot be toggled while VR is on; the VR handler keeps this in
        // step.
        mPlayerSettingPopupWindow.setRotationEnabled(!mPlayer.isVREnabled());
        mPlayerSettingPopupWindow.setRotationOn(mPlayer.isHeadTrackerEnabled());
        mPlayerSettingPopupWindow.setVRModeOn(mPlayer.isVREnabled());
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayer.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayer.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayer.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setSeamlessOn(isSeamlessOpen());

        updatePlayerSettingPopupWindowUSBWorkDownloadStatus();

        // Anti-shake is offered only for panoramic videos with anti-shake data, and auto-fix only
        // for panoramic photos with an offset.
        mPlayerSettingPopupWindow.setAntiShakeVisibility(!mAirWork.isUnPanorama() && mAirWork.isVideo() && mAirWork.hasAntiShakeData());
        mPlayerSettingPopupWindow.setAutoFixVisibility(!mAirWork.isUnPanorama() && !mAirWork.isVideo() && mAirWork.hasOffset());
        mPlayerSettingPopupWindow.setLogoOn(mPlayer.isLogoEnabled());
        mPlayerSettingPopupWindow.setManualFixVisibility(false);
        mPlayerSettingPopupWindow.setRotationVisibility(!mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setVRModeVisibility(!mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setRemovePurpleVisibility(false);
        mPlayerSettingPopupWindow.setDownloadFromCameraVisibility(mAirWork.getUSBWork() != null);
        mPlayerSettingPopupWindow.setFileInfoVisibility(mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setLogoVisibility(!mAirWork.isUnPanorama() && !SystemUtils.isJpeg(mAirWork.getName()));
        mPlayerSettingPopupWindow.setSeamlessVisibility(!mAirWork.isUnPanorama() && mAirWork.hasOffset());

        mPlayerSettingPopupWindow.setFovText(mPlayer.getFov());
        // The FOV controls appear only for panoramic items in VR.
        mPlayerSettingPopupWindow.setFovVisibility(mPlayer.isVREnabled() && !mAirWork.isUnPanorama());

        mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
            @Override
            public void onRotationChanged(boolean isOn) {
                UmengPlayerAnalytics.playerSwitchHeaderTracker(isOn);
                SharedPreferenceUtils.setBoolean("player_rotation", isOn);
                mPlayer.setHeadTrackerEnabled(isOn);
            }

            @Override
            public void onVRModeChanged(boolean isOn) {
                UmengPlayerAnalytics.playerSwitchVR(isOn);

                // The VR choice is stored, copied into `mIs3d` for the next `startPlay`, and the
                // FOV and container width are reapplied.
                SharedPreferenceUtils.setBoolean("player_crystal_vrmode", isOn);
                mPlayerSettingPopupWindow.setRotationEnabled(!isOn);
                mPlayer.setVREnabled(isOn);
                mIs3d = isOn;
                mPlayer.setFov(mFov);
                mPlayerSettingPopupWindow.setFovVisibility(mPlayer.isVREnabled() && !mAirWork.isUnPanorama());
                updatePlayerWidth();
            }

            @Override
            public void onLogoChanged(boolean isOn) {
                mPlayer.setLogoEnabled(isOn);
            }

            @Override
            public void onAntiShakeChanged(boolean isOn) {
                mPlayer.setAntishakeEnabled(isOn);
            }

            @Override
            public void onGyroAutoChanged(boolean isOn) {
                UmengPlayerAnalytics.playerSwitchAutoGyro(isOn);

                mPlayer.setGyroAutoEnabled(isOn);
            }

            @Override
            public void onGyroManualClicked() {
                mPlayerSettingPopupWindow.dismiss();

                // Manual fix returns through request code 1007, handled in `onActivityResult`.
                Intent intent = new Intent(PlayerActivity.this, ManualFixActivity.class);
                intent.putExtra("manual_fix_file_path", mAirWork.getUrl());
                startActivityForResult(intent, 1007);
            }

            @Override
            public void onRemovePurpleChanged(boolean isOn) {
                mPlayer.setRemovePurpleEnabled(isOn);
            }

            @Override
            public void onDeleteClicked() {
                mPlayerSettingPopupWindow.dismiss();

                new AirConfirmDialog()
                        .setIcon(R.drawable.delete_file_icon)
                        .setTitle(AirApplication.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                        .setButtonConfirm(R.string.delete)
                        .setButtonCancel(R.string.cancel)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                deleteCurrentAirWork();
                                PlayerActivity.this.finish();
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        }).show(getSupportFragmentManager(), DIALOG_DELETE_TAG);
            }

            @Override
            public void onFileInfoClicked() {
                mPlayerSettingPopupWindow.dismiss();
                // The date uses English medium/short format, or the Chinese locale when the app
                // language is simplified Chinese.
                String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(mAirWork.getCreateTime());
                if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                    date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(mAirWork.getCreateTime());
                }
                new AlertDialog.Builder(PlayerActivity.this, R.style.file_info_dialog)
                        .setTitle(R.string.player_set_file_info)
                        .setMessage(getString(R.string.live_date) + ":" + date + "\n" + getString(R.string.player_file_info_size) + ":" + SystemUtils.formatFileSize(mAirWork.getSize()) + "\n" + getString(R.string.resolution) + ":" + mAirWork.getWidth() + "x" + mAirWork.getHeight() + "\n" + getString(R.string.player_file_info_path) + ":" + mAirWork.getUrl() + "\n")
                        .setPositiveButton(R.string.close_btn, null)
                        .show();
            }

            @Override
            public void onDownloadUSBWorkClicked() {
                // A new download gets a fresh event id, so progress and result events from earlier
                // downloads are ignored.
                mPlayer.pause(true);
                mDownloadUSBWorkEventId = AirApplication.getInstance().getEventId();
                mAirWork.startDownloadUSBWork(mDownloadUSBWorkEventId);
                updatePlayerSettingPopupWindowUSBWorkDownloadStatus();
            }

            @Override
            public void onSeamlessClicked(boolean isOn) {
                // Turning seamless on for a camera-only video is refused: the toggle is switched
                // back and the download prompt is shown.
                if (mAirWork.getLocalWork() == null && mAirWork.isVideo() && isOn) {
                    mPlayerSettingPopupWindow.setSeamlessOn(false);
                    showUSBWorkDownloadDialog(mAirWork);
                    return;
                }

                // Requests during a load are ignored, and nothing happens when the requested state
                // already matches `isSeamlessOpen`.
                if (!mPlayer.isLoadingSource()) {
                    if (isOn) {
                        if (!isSeamlessOpen()) {
                            mPlayer.pause(true);
                            openSeamless();
                        }
                    } else {
                        if (isSeamlessOpen()) {
                            mPlayer.pause(true);
                            closeSeamless();
                        }
                    }
                }
            }

            @Override
            public void onFovUpClicked() {
                // The FOV moves by 1 per click, e.g. 96 becomes 97, and `mFov` stores the value
                // the player accepted.
                mPlayer.setFov(mPlayer.getFov() + 1);
                mFov = mPlayer.getFov();
                mPlayerSettingPopupWindow.setFovText(mPlayer.getFov());
            }

            @Override
            public void onFovDownClicked() {
                mPlayer.setFov(mPlayer.getFov() - 1);
                mFov = mPlayer.getFov();
                mPlayerSettingPopupWindow.setFovText(mPlayer.getFov());
            }
        });

        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.show((ViewGroup) getWindow().getDecorView());
        }
    }

    private boolean isSeamlessOpen() {
        // Seamless counts as on when a photo has a blended file or a video has an optimised
        // offset.
        return mAirWork.isPhotoOpenSeamless() || mAirWork.isVideoHasBeenOptimized();
    }

    private void openSeamless() {
        // 开启无缝
        if (mAirWork.isPhoto()) {
            showLoading();
            Observable.create(new Observable.OnSubscribe<File>() {
                @Override
                public void call(Subscriber<? super File> subscriber) {
                    // 创建临时文件，已存在则直接使用
                    String unusedSeamlessUrl = AirFileManager.getInstance().getSeamlessUnusedPath(mAirWork.getName());
                    File unusedSeamlessFile = new File(unusedSeamlessUrl);
                    // An earlier blended file left at the unused path (by `closeSeamless`) is
                    // reused without blending again.
                    if (unusedSeamlessFile.exists()) {
                        subscriber.onNext(unusedSeamlessFile);
                    } else {
                        ARObject arObject = ARObject.create(AirApplication.getInstance(), mAirWork.getUrl());
                        SeamlessWorker seamlessWorker = new SeamlessWorker();
                        seamlessWorker.setEnabled(true);
                        seamlessWorker.init(mAirWork.getWidth(), mAirWork.getHeight(), arObject.getOffset());
                        // A negative result counts as failure; any partial output is deleted and
                        // an error is emitted.
                        int result = seamlessWorker.blendImage(mAirWork.getUrl(), unusedSeamlessUrl);
                        seamlessWorker.release();

                        if (result < 0) {
                            if (unusedSeamlessFile.exists()) {
                                unusedSeamlessFile.delete();
                            }
                            subscriber.onError(new Exception("create seamless fail"));
                        } else {
                            // 根据Offset创建一个没有Offset的字节数组
                            ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
                            ARObject arObjectTmp = ARObject.create(AirApplication.getInstance(), (String) null);
                            ARObject.readFromExtraMetadata(extraMetadata, arObjectTmp);
                            arObjectTmp.setOffset("");
                            ExtraMetadata extraMetadataTmp = ARObject.bundleToExtraMetadata(arObjectTmp);
                            byte[] data = ExtraMetadata.ADAPTER.encode(extraMetadataTmp);
                            // 使用该没有Offset的字节数组将图片的原Offset抹去
                            ARObject.write(AirApplication.getInstance(), unusedSeamlessUrl, data,
                                    null, null, 3);

                            subscriber.onNext(new File(unusedSeamlessUrl));
                        }
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<File, String>() {
                        @Override
                        public String call(File unusedSeamlessFile) {
                            // The file moves from the unused path to the in-use path; if the
                            // rename fails, both files are deleted and null is returned, which
                            // `onNext` treats as an error.
                            String usingSeamlessUrl = AirFileManager.getInstance().getSeamlessUsingPath(mAirWork.getName());
                            boolean result = unusedSeamlessFile.renameTo(new File(usingSeamlessUrl));
                            if (!result) { // 将临时文件重命名，如果失败则删除目标文件和临时文件
                                File file = new File(usingSeamlessUrl);
                                if (file.exists()) {
                                    file.delete();
                                }
                                if (unusedSeamlessFile.exists()) {
                                    unusedSeamlessFile.delete();
                                }
                                usingSeamlessUrl = null;
                            }
                            return usingSeamlessUrl;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            PlayerActivity.this.hideLoading();
                            showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(String seamlessUrl) {
                            if (seamlessUrl == null) {
                                onError(new Exception("seamlessUrl is null"));
                            } else {
                                // Settings are saved while the item still points at its old
                                // source; then the seamless URL is set, a thumbnail refresh is
                                // forced and playback restarts.
                                saveSettingsToFile();
                                mAirWork.setSeamlessUrl(seamlessUrl);
                                mAirWork.setForceThumbChanged(true);
                                startPlay();
                                PlayerActivity.this.hideLoading();
                            }
                        }
                    });
        }

        // 开启拼接优化
        if (mAirWork.isVideo()) {
            showLoading();
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // 获取一张图
                    Random random = new Random();
                    // A random frame between 30% and 70% of the duration is captured, e.g. a
                    // duration of 60 gives a position between 18000 and 42000.
                    long iFrameLocation = (long) (mAirWork.getDuration() * (0.3 + random.nextFloat() * 0.4) * 1000);
                    String imagePath = AirFileManager.getInstance().getSeamlessCachePath(mAirWork.getName());
                    VideoInfoParser videoInfoParser = new VideoInfoParser(mAirWork.getUrl());
                    int result = videoInfoParser.screenShotAt(iFrameLocation, imagePath);
                    videoInfoParser.release();
                    if (result < 0) {
                        subscriber.onError(new Exception("get iFrameImage fail"));
                    } else {
                        sLogger.d("calculate " + mAirWork.getOffset());
                        // 开始计算
                        AutoStitcher autoStitcher = new AutoStitcher.Builder().setOffset(mAirWork.getOffset()).setVersion(5).setLensType(LENSTYPE.ONE).addImage(imagePath).build();
                        autoStitcher.start(PlayerActivity.this, new AutoStitcher.Callback() {
                            @Override
                            public void onError(String msg) {
                                sLogger.e("calculate offset fail: " + msg);
                                // 删除图
                                File file = new File(imagePath);
                                // The captured frame is deleted whether the calculation fails or
                                // succeeds.
                                if (file.exists()) {
                                    file.delete();
                                }
                                subscriber.onError(new Exception("calculate offset fail: " + msg));
                            }

                            @Override
                            public void onResult(String offset, double matcherTime, float score) {
                                sLogger.d("calculate offset success -- offset: " + offset + "  matcherTime: " + matcherTime + "  score:" + score);
                                // 删除图
                                File file = new File(imagePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // 返回结果
                                subscriber.onNext(offset);
                            }
                        });
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            PlayerActivity.this.hideLoading();
                            showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(String newOffset) {
                            PlayerActivity.this.hideLoading();

                            String oldOffset = mAirWork.getOffset();
                            String originalOffset = mAirWork.getOriginalOffset();
                            // The original offset is recorded only the first time, so closing
                            // seamless restores the offset from before any optimisation, even
                            // after repeated runs.
                            if (originalOffset == null || originalOffset.isEmpty()) {
                                mAirWork.setOriginalOffset(oldOffset);
                            } else {
                                mAirWork.setOriginalOffset(originalOffset);
                            }

                            mAirWork.setOffset(newOffset).save();

                            saveSettingsToFile();
                            startPlay();
                        }
                    });
        }
    }

    /**
     * Photos move the blended file back to the unused path for later reuse; videos restore the
     * original offset. The item is replayed only when the subscriber receives true.
     */
    private void closeSeamless() {
        showLoading();
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Settings are written first, on the io thread, before the item's source changes.
                saveSettingsToFile();
                if (mAirWork.isPhoto()) {
                    String usingSeamlessUrl = mAirWork.getSeamlessUrl();
                    String unusedSeamlessUrl = AirFileManager.getInstance().getSeamlessUnusedPath(mAirWork.getName());
                    File usingSeamlessFile = new File(usingSeamlessUrl);
                    File unusedSeamlessFile = new File(unusedSeamlessUrl);
                    // If the rename fails, both files are deleted, so the next `openSeamless`
                    // blends from scratch.
                    boolean result = usingSeamlessFile.renameTo(unusedSeamlessFile);
                    if (!result) {
                        if (unusedSeamlessFile.exists()) {
                            unusedSeamlessFile.delete();
                        }
                        if (usingSeamlessFile.exists()) {
                            usingSeamlessFile.delete();
                        }
                    }
                    mAirWork.setSeamlessUrl(null);
                    mAirWork.setForceThumbChanged(true);
                    subscriber.onNext(true);
                } else {
                    if (mAirWork.isVideo()) {
                        String originalOffset = mAirWork.getOriginalOffset();
                        if (originalOffset != null && !originalOffset.isEmpty()) {
                            mAirWork.setOffset(originalOffset).save();
                            subscriber.onNext(true);
                            return;
                        }
                    }

                    // A video with no stored original offset, or an item that is neither photo nor
                    // video, emits false, and nothing is replayed.
                    subscriber.onNext(false);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isShouldPlayAirWork) {
                        hideLoading();
                        if (isShouldPlayAirWork) {
                            startPlay();
                        }
                    }
                });
    }

    private void updatePlayerSettingPopupWindowUSBWorkDownloadStatus() {
        if (mPlayerSettingPopupWindow != null) {
            // A local copy means downloaded; otherwise an active download shows its progress;
            // anything else is not downloaded.
            if (mAirWork.getLocalWork() != null) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.USBWorkDownloadStatus.DOWNLOADED);
            } else if (mAirWork.isDownloadingUSBWork()) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.USBWorkDownloadStatus.DOWNLOADING);
                mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mAirWork.getDownloadUSBWorkProgress());
            } else {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.USBWorkDownloadStatus.UNDOWNLOADED);
            }
        }
    }

    @OnClick(R.id.player_video_control)
    public void onVideoControlClicked() {
        // The button toggles between pause and resume, then redraws its icon.
        if (mPlayer.isPlaying()) {
            mPlayer.pause(true);
        } else {
            mPlayer.resume();
        }
        updateUI();
    }

    @OnClick(R.id.player_filter)
    public void onFilterClicked() {
        setFilterPopupVisible(!mIsFilterPopupVisible);
        updateUI();
    }

    @OnClick(R.id.player_sticker)
    public void onStickerClicked() {
        // JPEG items cannot take stickers; only a toast is shown.
        if (SystemUtils.isJpeg(mAirWork.getUrl())) {
            showToast(new AirToast().setInfoText(R.string.player_sticker_not_support));
            return;
        }

        Intent intent = new Intent(this, StickerActivity.class);
        AirFileManager.getInstance().setAirWorkCache(mAirWork);
        // The current view orientation goes to the sticker editor, and the item goes through the
        // file manager's cache.
        intent.putExtra("sticker_holder_quaternion", mPlayer.getHolderQuaternion());
        startActivityForResult(intent, 1006);
    }

    @OnClick(R.id.player_perspective)
    public void onPerspectiveClicked() {
        // Modes cycle in enum order, e.g. index 3 (`MAGIC_BALL`) becomes 4, which is at least the
        // length of 4, so it wraps to 0.
        int index = mPerspectiveIndex + 1;
        if (index >= Perspective.values().length) {
            index = 0;
        }
        setPerspectiveEffectStrategy(index);
        updateUI();
    }

    private void showUSBWorkDownloadDialog(final AirWork airWork) {
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.camera_work_download_from_usb_storage_title)
                .setDescription(R.string.camera_work_download_from_usb_storage_description)
                .setDescriptionCenter(true)
                .setButtonConfirm(R.string.camera_work_download_from_usb_storage_button_download)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The download starts only if the item still has no local copy when
                        // confirmed; the settings popup opens first to show progress.
                        if (airWork.getLocalWork() == null) {
                            showPlayerSettingPopupWindow();   // 显示下载进度
                            mDownloadUSBWorkEventId = AirApplication.getInstance().getEventId();
                            airWork.startDownloadUSBWork(mDownloadUSBWorkEventId);
                        }
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_AIRWORK_DOWNLOAD);
    }

    //region <EventBus回调>

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Only the login started from the share popup is handled. Code 0 releases the player and
        // opens the share editor, code 2 is ignored, and other codes show a toast with the
        // platform and the code.
        if (mShareLoginEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    mPlayer.destroyResources(); // 分享时销毁播放器
                    AirShareManager.getInstance().setShareTarget(mShareTarget);

                    Intent intent = new Intent(this, ShareEditActivity.class);
                    startActivityForResult(intent, 1003);
                    break;
                case 2:
                    break;
                default:
                    showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform()) + "(" + event.getErrorCode() + ")"));
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadUSBWorkProgressEvent(AirDownloadUSBWorkProgressEvent event) {
        if (mDownloadUSBWorkEventId == event.getEventId()) {
            sLogger.v("mAirWork(video) download progress, url:" + mAirWork.getUrl() + ", progress is " + event.getProgress());
            // A progress event refreshes the popup, which reads the progress from the item itself.
            updatePlayerSettingPopupWindowUSBWorkDownloadStatus();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadUSBWorkResultEvent(AirDownloadUSBWorkResultEvent event) {
        if (event.getEventId() == mDownloadUSBWorkEventId) {
            // For photos, a successful download starts playback and hides the loading dialog shown
            // by `playSource`; for videos, it also refreshes the popup's status. Any failure only
            // shows a toast.
            if (mAirWork.isPhoto()) {   // 如果是照片，下载成功后直接开始播放
                sLogger.d("mAirWork(photo) download finish, url:" + mAirWork.getUrl() + ", errorCode: " + event.getErrorCode());
                hideLoading();
                if (event.getErrorCode() == 0) {
                    startPlay();
                } else {
                    showToast(new AirToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            } else {    // 如果是视频，下载成功后更新PlayerSettingPopupWindow并开始播放
                sLogger.d("mAirWork(video) download finish, url:" + mAirWork.getUrl() + ", errorCode: " + event.getErrorCode());
                if (event.getErrorCode() == 0) {
                    updatePlayerSettingPopupWindowUSBWorkDownloadStatus();
                    startPlay();
                } else {
                    showToast(new AirToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        // When any updated category is one of those shown, the private list is rebuilt under a new
        // key; the item on screen is kept.
        if (event.getEventId() == -104 &&
                event.getErrorCode() == 0 && mCategories != null) {
            for (String cat1 : mCategories) {
                for (String cat2 : event.getCategoriesUpdated()) {
                    if (cat1.equals(cat2)) {
                        setCategories(mCategories);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // If the item on screen becomes invalid, the player is released and the screen closes.
        if (event.getEventId() == -118 &&
                event.getErrorCode() == 0 &&
                mAirWork == event.getAirWork() && !mAirWork.isValid()) {
            if (mPlayer != null) {
                mPlayer.destroyResources();
            }
            finish();
        }
    }

    //endregion

    //region <私有方法>

    private void setCategories(String[] categories) {
        // The old list is removed under the old key before a new key is drawn, e.g.
        // "category_player5" is dropped and the new list is stored as "category_player6".
        AirFileManager.getInstance().removeAirWorkList(getCurrentCategory());
        mCategories = categories;
        ArrayList<AirWork> allList = new ArrayList<AirWork>();
        // Null category lists are skipped, and items that appear in several categories are added
        // once per category.
        for (String category : mCategories) {
            ArrayList<AirWork> itemList = AirFileManager.getInstance().getAirWorkList(category);
            if (itemList != null) {
                allList.addAll(itemList);
            }
        }
        if (allList.size() == 0) {
            sLogger.d("finish activity for CATEGORY_PLAYER is empty");
            // An empty result finishes the activity, keeping the old key while `mCategories`
            // already holds the new names.
            finish();
        } else {
            mPlayerCategoryEventId = AirApplication.getInstance().getEventId();
            AirFileManager.getInstance().setAirWorkList(getCurrentCategory(), allList);
        }
    }

    private void deleteCurrentAirWork() {
        // The item is removed from the private list and then from each source category, using
        // special removal or `Category.valueOf`; `valueOf` throws for a name that is not a
        // `Category` constant.
        AirFileManager.getInstance().deleteAirWorkFromSpecial(getCurrentCategory(), mAirWork);
        for (String category : mCategories) {
            if (AirFileManager.getInstance().isSpecialCategory(category)) {
                AirFileManager.getInstance().deleteAirWorkFromSpecial(category, mAirWork);
            } else {
                AirFileManager.getInstance().deleteAirWorkFromCategory(AirFileManager.Category.valueOf(category), mAirWork);
            }
        }
        mAirWork = null;
    }

    private String getCurrentCategory() {
        return CATEGORY_PLAYER + mPlayerCategoryEventId;
    }

    private void playSource(AirWork airWork) {
        sLogger.d("try to play " + (airWork == null ? "null" : airWork.getUrl()));
        // Requests are ignored during a load, for null, and when the URL equals the current item's
        // URL.
        if (!mPlayer.isLoadingSource()) {
            if (airWork != null && (mAirWork == null || !airWork.getUrl().equals(mAirWork.getUrl()))) {
                if (airWork.getDetailType() == Work.DetailType.LOG) {
                    // A LOG item shows a tip but is still played.
                    showToast(new AirToast().setInfoText(R.string.play_log_source_tip));
                }

                // Settings and watch analytics for the outgoing item are written before `mAirWork`
                // changes.
                saveSettingsToFile();

                UmengPlayerAnalytics.playerEnd(mAirWork, 1.0f * mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());
                mAirWork = airWork;
                // 如果正在下载，为mDownloadUSBWorkEventId赋值
                if (mAirWork.isDownloadingUSBWork()) {
                    mDownloadUSBWorkEventId = mAirWork.getDownloadUSBWorkEventId();
                }

                // 如果播放的是视频或者是已下载图片直接播放，否则先下载
                showLoading();
                // Photos without a local copy are downloaded first, and the result event starts
                // playback; videos play even without a local copy.
                if (mAirWork.getLocalWork() == null && !mAirWork.isVideo()) {
                    mDownloadUSBWorkEventId = AirApplication.getInstance().getEventId();
                    mAirWork.startDownloadUSBWork(mDownloadUSBWorkEventId);
                } else {
                    startPlay();
                }
            }
        }
    }

    private void startPlay() {
        // PRO_8K3D items always play in VR; everything else follows `mIs3d`.
        if (mAirWork.getDetailType() == Work.DetailType.PRO_8K3D) {
            mPlayer.preSetVrEnable(true);
        } else {
            mPlayer.preSetVrEnable(mIs3d);
        }

        // Some items are played from a generated shadow file instead of through `playAirWork`.
        if (mAirWork.needShadowUrl()) {
            mAirWork.createShadowFile();
            mPlayer.playSource(mAirWork.getShadowUrl());
        } else {
            mPlayer.playAirWork(mAirWork);
        }
    }

    private void saveSettingsToFile() {
        if (mAirWork != null && mPlayer != null) {

            // Saving happens only when the player's source URL equals the item's URL, so settings
            // are never written onto a different item.
            if (mPlayer.getUrl() == null || !mPlayer.getUrl().equals(mAirWork.getUrl())) {
                sLogger.d("skip save settings to file for the player source path and the air work path are not matched");
                sLogger.d("player source path: " + mPlayer.getUrl());
                sLogger.d("air work path: " + mAirWork.getUrl());
                return;
            }

            // Six settings are compared, and nothing is written unless at least one differs.
            boolean changed = mPlayer.isAntiShakeEnabled() != mAirWork.isAntiShakeEnabled() ||
                    mPlayer.isGyroAutoEnabled() != mAirWork.isGyroAutoEnabled() ||
                    mPlayer.isRemovePurpleEnabled() != mAirWork.isRemovePurpleBoundary() ||
                    mPlayer.getStyleFilter() != mAirWork.getStyleFilter() ||
                    mPlayer.getBeautyFilterLevel() != mAirWork.getBeautyFilterLevel() ||
                    mPlayer.isLogoEnabled() != mAirWork.isLogoEnabled();
            if (changed) {
                if (mPlayer.getStyleFilter() != mAirWork.getStyleFilter()) {
                    UmengPlayerAnalytics.playerStyleFilterApply(mAirWork, mPlayer.getStyleFilter());
                }
                if (mPlayer.getBeautyFilterLevel() != mAirWork.getBeautyFilterLevel()) {
                    UmengPlayerAnalytics.playerBeautyFilterApply(mAirWork, mPlayer.getBeautyFilterLevel());
                }

                // Photo formats store gyro auto-fix, and other formats store anti-shake.
                if (SystemUtils.isJpegOrInsp(mAirWork.getUrl())) {
                    mAirWork.setGyroAutoEnabled(mPlayer.isGyroAutoEnabled());
                } else {
                    mAirWork.setAntiShakeEnabled(mPlayer.isAntiShakeEnabled());
                }
                // The thumbnail's disk and memory cache entries are cleared under the key of the
                // seamless file or the thumbnail source, so the thumbnail is rebuilt with the new
                // settings.
                String fileKey = ImageFetcher.getInstance().getFileKey(mAirWork.isPhotoOpenSeamless() ? mAirWork.getSeamlessUrl() : mAirWork.getThumbSourcePath());
                if (!TextUtils.isEmpty(fileKey)) {
                    // clear file cache
                    File file = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(fileKey);
                    if (file != null && file.exists()) {
                        boolean deleteResult = file.delete();
                        sLogger.e("delete cache file:" + mAirWork.getSeamlessUrl() + "," + deleteResult);
                    }
                    // clear memory cache
                    ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(fileKey);
                }
                // Style filter, logo and beauty level are written for every format, then the item
                // is saved.
                mAirWork.setStyleFilter(mPlayer.getStyleFilter())
                        .setLogoEnabled(mPlayer.isLogoEnabled())
                        .setBeautyFilterLevel(mPlayer.getBeautyFilterLevel())
                        .save();
            }
        } else {
            sLogger.d("skip save settings to file for air work is null, maybe deleted?");
        }
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On photos, volume down goes to the previous item and volume up to the next, and the key
        // is consumed.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // On non-photos, volume down falls through the volume up case, whose photo check
                // also fails, into the default handler.
                if (mAirWork.isPhoto()) {
                    findAirWork(true, true);
                    break;
                }
                // 非照片时交给系统处理
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mAirWork.isPhoto()) {
                    findAirWork(false, true);
                    break;
                }
                // 非照片时交给系统处理
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Created with the activity on the main thread, so the auto-hide runs on the UI thread.
     */
    private Handler mHideOperationHandler = new Handler();
    private Runnable mHideOperationRunnable = () -> {
        // While the filter popups are open, the bars stay up and another hide is scheduled;
        // otherwise the bars are hidden and redrawn.
        if (mIsFilterPopupVisible) {
            setIsOperationBarVisiable(true);
        } else {
            setIsOperationBarVisiable(false);
            updateUI();
        }
    };

    private void setIsOperationBarVisiable(boolean visiable) {
        // True queues the hide runnable 5000 ms later; false cancels every pending hide.
        mIsOperationBarVisiable = visiable;
        if (!mIsOperationBarVisiable) {
            mHideOperationHandler.removeCallbacks(mHideOperationRunnable);
        } else {
            mHideOperationHandler.postDelayed(mHideOperationRunnable, 5000L);
        }
    }

    //endregion

}
