/*
 * Edits stickers on the cached work and reports the saved picture back through the activity
 * result. onCreate takes the work from AirFileManager, builds a StickerPlayerView, wires its
 * listeners and buttons, and only then starts loading. That order means the first load callback is
 * caught and can turn the view to the saved orientation. Buttons that add stickers wait until the
 * source has loaded, and every selection or gesture callback ends in showSelection, which updates
 * the info line on the UI thread. Only one save runs at a time: save sets mSaving and starts the
 * export, and onStickerExported clears it, stores the new work and finishes.
 */
package com.melsatra.insta360moment.ui.player.sticker;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.manager.model.LocalWork;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.view.player.BasePlayerView;
import com.melsatra.insta360moment.ui.view.player.StickerPlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.rajawali3d.math.Quaternion;

/**
 * Stickers on a panorama photo (the work in the file manager's cache, the player's view as {w, x, y, z} in
 * extra "sticker_holder_quaternion"): add stickers by hand or on faces, mirror, turn, resize or remove
 * the selected one, and save a new picture. The result is 1004 with the new work in the cache, or
 * 1005 when saving failed.
 */
public class StickerActivity extends BaseActivity implements StickerPlayerView.IStickerPlayerViewListener {

    /**
     * The result code 1004 is set only after a successful export; 1005 is set for a missing work
     * or a failed export.
     */
    public static final int RESULT_STICKER_SAVED = 1004;
    public static final int RESULT_STICKER_FAILED = 1005;
    /**
     * Degrees added per rotate tap; the sum wraps at 360.
     */
    private static final int ROTATION_STEP = 15;
    /**
     * Amount added to the sticker angle per "bigger" tap.
     */
    private static final int ANGLE_STEP = 5;
    /**
     * Stickers handed out in turn by the add button, and passed as a whole list to face placement.
     */
    private static final List<Integer> STICKERS = Arrays.asList(
            R.drawable.sticker_star, R.drawable.sticker_heart, R.drawable.sticker_crown);

    private StickerPlayerView mPlayerView;
    private TextView mTipText;
    private TextView mInfoText;
    private AirWork mAirWork;
    /**
     * Count of add taps so far; it is taken modulo the list size, so the add button cycles through
     * the list.
     */
    private int mNextSticker;
    /**
     * True from the start of an export until onStickerExported, so repeated save taps start no
     * second export.
     */
    private boolean mSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // Without a cached work there is nothing to show, so the screen ends at once with the
        // failure code; mPlayerView then stays null, which the lifecycle methods check.
        if (mAirWork == null) {
            sLogger.e("sticker opened without a work");
            setResult(RESULT_STICKER_FAILED);
            finish();
            return;
        }
        setContentView(R.layout.activity_sticker);
        mTipText = (TextView) findViewById(R.id.sticker_tip);
        mInfoText = (TextView) findViewById(R.id.sticker_info);
        mPlayerView = new StickerPlayerView(this);
        ((FrameLayout) findViewById(R.id.sticker_player_container)).addView(mPlayerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mPlayerView.setStickerPlayerViewListener(this);
        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The status callback fires when loading starts and when it ends; the orientation
                // is applied only once loading has ended.
                if (!mPlayerView.isLoadingSource()) {
                    applyHolderQuaternion();
                }
            }

            @Override
            public void onSourceLoadError() {
                showTip(getString(R.string.sticker_load_fail));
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
            public void onVideoProgressChanged(long progress, long duration) {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });

        findViewById(R.id.sticker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sticker_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReady()) {
                    mPlayerView.attachSticker(nextSticker());
                }
            }
        });
        findViewById(R.id.sticker_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second face search is not started while one is running, and the list is copied
                // so the player gets its own instance.
                if (isReady() && !mPlayerView.isFaceDetecting()) {
                    mPlayerView.attachStickerByFace(new ArrayList<>(STICKERS));
                }
            }
        });
        findViewById(R.id.sticker_mirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerView.setStickerHorizontalMirror();
            }
        });
        findViewById(R.id.sticker_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerView.hasCurrentSticker()) {
                    // Example: at 350 degrees a tap gives (350 + 15) % 360 = 5.
                    mPlayerView.setStickerRotation((mPlayerView.getStickerRotation() + ROTATION_STEP) % 360);
                }
            }
        });
        findViewById(R.id.sticker_bigger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayerView.hasCurrentSticker()) {
                    // Each tap adds 5 to the current angle.
                    mPlayerView.setStickerAngle(mPlayerView.getStickerAngle() + ANGLE_STEP);
                }
            }
        });
        findViewById(R.id.sticker_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerView.removeSticker();
            }
        });
        findViewById(R.id.sticker_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Loading starts after every listener is set, so no load callback is missed.
        mPlayerView.playAirWork(mAirWork);
    }

    private boolean isReady() {
        // With no source yet, or one still loading, the tip is shown and the action is refused.
        if (mPlayerView.isSourceNull() || mPlayerView.isLoadingSource()) {
            showTip(getString(R.string.sticker_loading));
            return false;
        }
        return true;
    }

    private int nextSticker() {
        // Example: the fourth call uses index 3 % 3 = 0, which is the star again.
        int resId = STICKERS.get(mNextSticker % STICKERS.size());
        mNextSticker++;
        return resId;
    }

    /**
     * Turns the view to where the player was looking ({w, x, y, z}).
     */
    private void applyHolderQuaternion() {
        double[] q = getIntent().getDoubleArrayExtra("sticker_holder_quaternion");
        // The orientation is applied only when the extra has four values and the gesture
        // controller has a first holder; otherwise the view keeps its default direction.
        if (q != null && q.length == 4 && mPlayerView.getGestureController() != null
                && mPlayerView.getGestureController().getHolder(0) != null) {
            // Values are passed in the extra's {w, x, y, z} order to the Quaternion constructor.
            mPlayerView.getGestureController().getHolder(0).setOrientation(new Quaternion(q[0], q[1], q[2], q[3]));
        }
    }

    /**
     * Saves the picture with its stickers next to the captured works.
     */
    private void save() {
        if (mSaving) {
            return;
        }
        // Exporting a picture with no sticker is refused with a tip.
        if (!mPlayerView.isHasSticker()) {
            showTip(getString(R.string.sticker_add_first));
            return;
        }
        // Set before the export starts; only onStickerExported clears it.
        mSaving = true;
        // Locale.US keeps the time stamp in ASCII digits whatever the device language; names are
        // unique only down to the second.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_sticker.jpg";
        // The name is appended directly to the folder string, so that string decides the separator
        // between them.
        mPlayerView.export(AirFileManager.getInstance().getCaptureFolder() + name);
    }

    private void showTip(String tip) {
        mTipText.setText(tip);
        mTipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFaceDetectFinish(List<Integer> gifStickerList, int faceCount) {
        // Only the no-face case is reported here; a non-zero count shows nothing on this screen.
        if (faceCount == 0) {
            showTip(getString(R.string.sticker_no_face));
        }
    }

    /**
     * Without face detection the first sticker of the list is placed by hand.
     */
    @Override
    public void onFaceDetectTakeLicenseFinish(final List<Integer> gifStickerList, boolean isSuccess) {
        // Only a failed license is handled, and the handling is posted to the UI thread because it
        // touches views.
        if (!isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTip(getString(R.string.sticker_face_unavailable));
                    // The fallback places the first sticker of the list by hand, and places
                    // nothing when the list is null or empty.
                    if (gifStickerList != null && !gifStickerList.isEmpty()) {
                        mPlayerView.attachSticker(gifStickerList.get(0));
                    }
                }
            });
        }
    }

    @Override
    public void onStickerRectCalculated(StickerPlayerView.StickerInfo info) {
        // Every sticker callback funnels into showSelection, which posts to the UI thread.
        showSelection(info);
    }

    @Override
    public void onStickerChangedForUserGesture(StickerPlayerView.StickerInfo info) {
        showSelection(info);
    }

    @Override
    public void onStickerCenterChanged(StickerPlayerView.StickerInfo info) {
        showSelection(info);
    }

    @Override
    public void onStickerAngleChanged(StickerPlayerView.StickerInfo info) {
        showSelection(info);
    }

    @Override
    public void onStickerRotationChanged(StickerPlayerView.StickerInfo info) {
        showSelection(info);
    }

    @Override
    public void onStickerSelected(StickerPlayerView.StickerInfo info) {
        showSelection(info);
    }

    @Override
    public void onGestureDown() {
        // Any touch on the player hides the last tip.
        mTipText.setVisibility(View.GONE);
    }

    /**
     * 0: the new picture becomes the work the player shows; anything else fails the screen.
     */
    @Override
    public void onStickerExported(final String path, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the flag is reset whatever the result.
                mSaving = false;
                if (result == 0) {
                    // The exported file becomes a new work, is added to its category and is set as
                    // the cache that the caller reads.
                    AirWork work = new AirWork();
                    work.setLocalWork(new LocalWork(path));
                    AirFileManager.getInstance().addAirWorkToCategory(work);
                    AirFileManager.getInstance().setAirWorkCache(work);
                    setResult(RESULT_STICKER_SAVED);
                } else {
                    // The player shows the failure.
                    setResult(RESULT_STICKER_FAILED);
                }
                // The screen closes on success and on failure alike.
                finish();
            }
        });
    }

    private void showSelection(final StickerPlayerView.StickerInfo info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null info leaves the previous text in place; rotation is rounded to whole
                // degrees for display.
                if (info != null) {
                    mInfoText.setText(getString(R.string.sticker_selected, info.mWidth, info.mHeight, Math.round(info.mRotation)));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mPlayerView is null when onCreate ended early without a work.
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The view pauses before the activity's own pause.
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mPlayerView != null) {
            // Releases the player view, and is skipped when the view was never created.
            mPlayerView.onDestroy();
        }
        super.onDestroy();
    }
}
