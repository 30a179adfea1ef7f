/*
 * Takes the work cached in AirFileManager and the target held by AirShareManager, builds the form,
 * and hands the share to a ShareExportController, which reports back through onShareProgress and
 * onShareFinished. Share locks the controls and passes the chosen kind, the trimmed title and the
 * parsed tags to the controller. Results that the target's app sends back, through
 * onActivityResult or onNewIntent, are forwarded to the controller. Every way out except Back with
 * no share running sets RESULT_SHARE_DONE.
 */
package com.melsatra.insta360moment.ui.share.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.GlideApp;
import com.melsatra.insta360moment.model.manager.AirFileManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.ui.base.LayoutId;
import com.melsatra.insta360moment.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen for the work in AirFileManager's cache and the target AirShareManager holds:
 * the work, what to make of it (for panoramas: 360, little planet or animation, as the target
 * takes them), a title and tags, and Share. When the share is over it returns RESULT_SHARE_DONE
 * with the text to show in "share_result_toast".
 */
@LayoutId(R.layout.activity_share_edit)
public class ShareEditActivity extends com.melsatra.insta360moment.ui.base.BaseActivity implements ShareExportController.Listener {

    /**
     * Differs from RESULT_OK and RESULT_CANCELED, so the caller can tell a finished share,
     * successful or not, from a plain Back.
     */
    public static final int RESULT_SHARE_DONE = 1000;
    public static final String EXTRA_SHARE_RESULT_TOAST = "share_result_toast";

    private ShareTarget mShareTarget;
    private AirWork mAirWork;
    private ShareExportController mController;
    /**
     * True from startShare until onShareFinished; it blocks a second start and makes Back stop the
     * share instead of closing the screen.
     */
    private boolean mSharing;

    private RadioGroup mTypeGroup;
    private EditText mTitleInput;
    private EditText mTagsInput;
    private ProgressBar mProgressBar;
    private TextView mStatus;
    private Button mShareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareTarget = AirShareManager.getInstance().getShareTarget();
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        // With no target or no work there is nothing to share: the screen closes at once with a
        // toast, and mController stays null, which the result callbacks check before use.
        if (mShareTarget == null || mAirWork == null) {
            finishWithToast(getString(R.string.share_edit_no_work));
            return;
        }
        // The activity is both the context and the listener of the controller.
        mController = new ShareExportController(this, mShareTarget, mAirWork, this);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.share_edit_header);
        headerBar.setTitle(getString(R.string.share_edit_title) + " · " + getString(mShareTarget.getTitleRes()));
        ((TextView) findViewById(R.id.share_edit_work_name)).setText(mAirWork.getName());
        GlideApp.with(this).load(mAirWork.getUrl()).into((ImageView) findViewById(R.id.share_edit_thumb));

        mTypeGroup = (RadioGroup) findViewById(R.id.share_edit_type);
        mTitleInput = (EditText) findViewById(R.id.share_edit_title_input);
        mTagsInput = (EditText) findViewById(R.id.share_edit_tags_input);
        mProgressBar = (ProgressBar) findViewById(R.id.share_edit_progress);
        mStatus = (TextView) findViewById(R.id.share_edit_status);
        mShareButton = (Button) findViewById(R.id.share_edit_share);

        setUpTypes();
        // The tags field is shown only for the community target; for any other target it stays
        // hidden and empty, so startShare passes an empty tag list.
        mTagsInput.setVisibility(mShareTarget == AirShareManager.getInstance().getCommunityShareTarget() ? View.VISIBLE : View.GONE);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare();
            }
        });
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

    /**
     * Panoramas offer the kinds the target takes; flat works are shared as they are.
     */
    private void setUpTypes() {
        // For a work that is not a panorama input, the kind picker is hidden and
        // getSelectedShareType answers NORMAL.
        if (!ShareUtils.isInputAsPano(mAirWork)) {
            mTypeGroup.setVisibility(View.GONE);
            return;
        }
        int[] ids = {R.id.share_edit_type_360, R.id.share_edit_type_little_star, R.id.share_edit_type_animation};
        ShareType[] types = {ShareType.PANORAMA360, ShareType.LITTLE_STAR, ShareType.TEMPLATE_ANIMATION};
        // The first offered kind, in the order 360, little star, animation, gets checked; for
        // example, if 360 is not offered but little star is, little star is checked.
        int checked = View.NO_ID;
        for (int i = 0; i < ids.length; i++) {
            boolean offered = isTypeOffered(types[i]);
            findViewById(ids[i]).setVisibility(offered ? View.VISIBLE : View.GONE);
            if (offered && checked == View.NO_ID) {
                checked = ids[i];
            }
        }
        // If no kind is offered, checked is still NO_ID and check(NO_ID) clears the group;
        // getSelectedShareType then falls back to PANORAMA360.
        mTypeGroup.check(checked);
    }

    private boolean isTypeOffered(ShareType type) {
        // Animation is offered only for photo works, whatever the target takes.
        if (type == ShareType.TEMPLATE_ANIMATION && !mAirWork.isPhoto()) {
            return false;
        }
        // A target that takes links takes every kind; otherwise it must take the output file that
        // isOutputAsPhoto and isOutputAsPano describe for this kind.
        return mShareTarget.isSupportLink()
                || mShareTarget.isSupportResource(ShareUtils.isOutputAsPhoto(type, mAirWork), ShareUtils.isOutputAsPano(type));
    }

    /**
     * The kind picked on the screen.
     */
    public ShareType getSelectedShareType() {
        if (!ShareUtils.isInputAsPano(mAirWork)) {
            return ShareType.NORMAL;
        }
        // Any other id, including no selection, maps to PANORAMA360.
        int id = mTypeGroup.getCheckedRadioButtonId();
        if (id == R.id.share_edit_type_little_star) {
            return ShareType.LITTLE_STAR;
        } else if (id == R.id.share_edit_type_animation) {
            return ShareType.TEMPLATE_ANIMATION;
        }
        return ShareType.PANORAMA360;
    }

    private void startShare() {
        // A second tap while a share is running is ignored.
        if (mSharing) {
            return;
        }
        mSharing = true;
        mShareButton.setEnabled(false);
        // Every child of the type group is cast to RadioButton, so the layout must hold only
        // RadioButtons in it.
        for (int i = 0; i < mTypeGroup.getChildCount(); i++) {
            ((RadioButton) mTypeGroup.getChildAt(i)).setEnabled(false);
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        // The status starts at 0 % export before the first progress event arrives.
        mStatus.setText(getString(R.string.share_edit_exporting, 0));
        List<String> tags = new ArrayList<>();
        // Splits on runs of whitespace, commas and #, then drops empty pieces: "#sky, sea  #sun"
        // splits into "", sky, sea, sun and keeps sky, sea, sun.
        for (String tag : mTagsInput.getText().toString().split("[\\s,#]+")) {
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        // The kind is read from the radio group now, after the buttons were disabled, so it can no
        // longer change during the share.
        mController.start(getSelectedShareType(), mTitleInput.getText().toString().trim(), tags);
    }

    @Override
    public void onShareProgress(int stage, int progress) {
        mProgressBar.setProgress(progress);
        // STAGE_SHARE, and any stage not listed, shows the plain sharing text with no percentage.
        switch (stage) {
            case ShareExportController.STAGE_EXPORT:
                mStatus.setText(getString(R.string.share_edit_exporting, progress));
                break;
            case ShareExportController.STAGE_UPLOAD:
                mStatus.setText(getString(R.string.share_edit_uploading, progress));
                break;
            default:
                mStatus.setText(R.string.share_edit_sharing);
                break;
        }
    }

    @Override
    public void onShareFinished(int errorCode, String toastText) {
        mSharing = false;
        // Success and failure both close the screen; the caller gets toastText in the result.
        finishWithToast(toastText);
    }

    private void finishWithToast(String toastText) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SHARE_RESULT_TOAST, toastText);
        setResult(RESULT_SHARE_DONE, data);
        finish();
    }

    /**
     * Share results a target's app sends back to this screen (Weibo answers with a new intent).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mController != null) {
            // A new intent carries no request or result code, so 0 and RESULT_OK are passed on
            // with it.
            mController.onShareResult(0, RESULT_OK, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mController != null) {
            // Every activity result is passed to the controller, which hands it to the target
            // without filtering.
            mController.onShareResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While sharing, Back only asks the controller to stop; the screen closes when the
        // controller reports the cancel through onShareFinished.
        if (mSharing) {
            mController.stop();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
