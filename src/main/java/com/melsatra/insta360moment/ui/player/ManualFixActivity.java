/*
 * Screen for manually levelling a clip. The cached AirWork plays in a ManualFixPlayerView, and the
 * user corrects its tilt by dragging in the player or by turning the angle wheel, which follows
 * the player's roll. Each change sets isEulerUpdated, which together with hasInitialEuler decides
 * the done button's label, colour and action, and whether back asks for confirmation. Only the
 * done button saves the player's values as a new Euler on the AirWork; other exits discard the
 * edits.
 */
package com.melsatra.insta360moment.ui.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.ui.base.BaseActivity;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.AngleWheelView;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.ui.view.player.ManualFixPlayerView;
import com.melsatra.insta360moment.util.Logger;

import java.text.DecimalFormat;

@LayoutId(R.layout.activity_manual_fix)
public class ManualFixActivity extends BaseActivity {

    private static final String DIALOG_MANUAL_FIX_QUIT = "dialog_manual_fix_quit";
    private static final Logger sLogger = Logger.getLogger(ManualFixActivity.class);

    @Bind(R.id.manual_fix_player_container)
    FrameLayout mManualFixPlayerContainer;
    @Bind(R.id.manual_fix_angle_wheel)
    AngleWheelView mAngleWheelView;
    @Bind(R.id.manual_fix_done)
    TextView mDoneTextView;

    private AirWork mAirWork;
    private ManualFixPlayerView mPlayer;
    /**
     * True when the AirWork arrived with a non-zero correction; cleared once the user resets it.
     */
    private boolean hasInitialEuler;
    /**
     * Set by any adjustment or by a reset and never cleared afterwards, so once it is true the
     * done button always saves.
     */
    private boolean isEulerUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before hasEuler(), which reads mAirWork; updateUI below also needs the bound
        // views to exist by this point.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        hasInitialEuler = hasEuler();
        isEulerUpdated = false;

        sLogger.d("hasInitialEuler " + hasInitialEuler);
        updateUI();

        mPlayer = new ManualFixPlayerView(this);
        mManualFixPlayerContainer.addView(mPlayer);

        mPlayer.setManualFixPlayerViewListener(new ManualFixPlayerView.IManualFixPlayerViewListener() {
            @Override
            public void onDegreeChanged() {
                isEulerUpdated = true;
                updateUI();
            }

            @Override
            public void onZDegreeChanged(double changedDegree) {
                isEulerUpdated = true;
                // Adds the player's roll change to the wheel, then folds the sum into (-360, 360)
                // and keeps its sign: 370 becomes 10, -370 becomes -10, and 200 stays 200.
                float angle = mAngleWheelView.getAngle() + (float) changedDegree;
                angle = Math.min(angle, angle % 360);
                angle = Math.max(angle, angle % 360);
                mAngleWheelView.setAngle(angle);
                updateUI();
                sLogger.d("angle " + new DecimalFormat("##.##").format(angle));
            }
        });

        mPlayer.playAirWork(mAirWork);

        mAngleWheelView.setOnAngleChangedListener(new AngleWheelView.IOnAngleChangedListener() {
            @Override
            public void onAngleChanged(float angle) {
                isEulerUpdated = true;
                updateUI();
                // The angle is truncated to whole degrees before it reaches the player, so 45.7
                // rotates by 45.
                mPlayer.rotate((int) angle);
                sLogger.d("angle " + new DecimalFormat("##.##").format(angle));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isEulerUpdated) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Back, the dialog's confirm and the done button all end here, so the caller gets this
        // fixed result code whether or not anything was saved.
        setResult(1006);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Places the wheel over the lower half of the player: with a 1000-pixel container, the top
        // margin is 500 and the height is at least 500. This runs on every focus change, whether
        // focus is gained or lost.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAngleWheelView.getLayoutParams();
        layoutParams.topMargin = mManualFixPlayerContainer.getMeasuredHeight() / 2;
        layoutParams.height = Math.max(mAngleWheelView.getMeasuredHeight(), mManualFixPlayerContainer.getMeasuredHeight() / 2);
        mAngleWheelView.setLayoutParams(layoutParams);
        mAngleWheelView.setVisibility(View.VISIBLE);
    }

    /**
     * After any edit the button shows finish in black. With an untouched stored correction it
     * shows reduction in red, which offers a reset. With neither it shows finish in black.
     */
    public void updateUI() {
        if (isEulerUpdated) {
            mDoneTextView.setText(R.string.finish);
            mDoneTextView.setTextColor(Color.BLACK);
        } else {
            if (hasInitialEuler) {
                mDoneTextView.setText(R.string.reduction);
                mDoneTextView.setTextColor(Color.RED);
            } else {
                mDoneTextView.setText(R.string.finish);
                mDoneTextView.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * A correction counts as present only when the stored Euler exists and one of its first three
     * values is non-zero.
     */
    private boolean hasEuler() {
        boolean hasEuler = false;
        Euler euler = mAirWork.getEuler();
        if (euler != null) {
            double[] values = euler.getValues();
            if (values[0] != 0 || values[1] != 0 || values[2] != 0) {
                hasEuler = true;
            }
        }
        return hasEuler;
    }

    @OnClick(R.id.manual_fix_done)
    public void onDoneButtonClick(View view) {
        // If edited, save and close. If a stored correction is untouched, reset the player's Euler
        // and mark the work as edited, so the next tap saves the levelled result. Otherwise close
        // without saving.
        if (isEulerUpdated) {
            saveRotateInfo();
            finish();
        } else {
            if (hasInitialEuler) {
                hasInitialEuler = false;
                isEulerUpdated = true;
                updateUI();
                mPlayer.resetEuler();
            } else {
                finish();
            }
        }
    }

    private void saveRotateInfo() {
        // Replaces any stored Euler with one built from the player's current trace matrix and
        // orientation values, then persists the AirWork.
        Euler euler = new Euler();
        euler.setValues(mPlayer.getTraceMatrixValues());
        euler.setSrcValues(mPlayer.getOrientationValues());
        mAirWork.setEuler(euler);
        mAirWork.save();
    }

    /**
     * Confirm closes without saving; cancel keeps the screen open with the edits intact.
     */
    private void showQuitDialog() {
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog
                .setTitle(R.string.cancel_manual_level)
                .setIcon(R.drawable.camera_update)
                .setDescriptionVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_MANUAL_FIX_QUIT);
    }

}
