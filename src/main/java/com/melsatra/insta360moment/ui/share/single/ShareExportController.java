/*
 * Runs one share for ShareEditActivity as a chain of asynchronous steps, with mRunning guarding
 * the whole run. start checks installation and size limits, builds ShareParams and queues its
 * items. exportNext works through the queue, and each export result or finished copy calls it
 * again. When the queue is empty, handOver sends the params to the community for upload or
 * straight to the target; an upload result either ends the share or leads to sharing the post
 * link. EventBus events are matched against the ids kept in fields, and finish unregisters and
 * reports, doing nothing when no run is active.
 */
package com.melsatra.insta360moment.ui.share.single;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirExportProgressEvent;
import com.melsatra.insta360moment.event.AirExportResultEvent;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.event.AirUploadProgressEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirExportManager;
import com.melsatra.insta360moment.model.manager.AirShareManager;
import com.melsatra.insta360moment.model.manager.ExportUtils;
import com.melsatra.insta360moment.model.manager.model.AirWork;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.TemplateAnimation;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Community;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rajawali3d.math.Matrix4;

/**
 * Runs one share: builds the items the target needs, exports them one after the other through
 * AirExportManager (copying the ones that only move), then hands them over. A target that takes
 * the file gets it (target.share); otherwise the work is posted to the community first and the
 * target gets the post's link. The outcome ends as one toast text for the screen that asked for
 * the share.
 */
public class ShareExportController {

    private static final Logger sLogger = Logger.getLogger(ShareExportController.class);

    /**
     * Stage codes for onShareProgress: exporting the items, uploading to the community, handing
     * over to the target.
     */
    public static final int STAGE_EXPORT = 0;
    public static final int STAGE_UPLOAD = 1;
    public static final int STAGE_SHARE = 2;

    public interface Listener {
        /**
         * Progress of a stage (STAGE_*), in percent.
         */
        void onShareProgress(int stage, int progress);

        /**
         * The share is over: errorCode 0 on success, and the text to show the user.
         */
        void onShareFinished(int errorCode, String toastText);
    }

    private final Activity mActivity;
    private final ShareTarget mShareTarget;
    private final AirWork mAirWork;
    private final Listener mListener;
    /**
     * Compared by identity with mShareTarget to tell whether the target is the community itself.
     */
    private final ShareTarget mCommunity = AirShareManager.getInstance().getCommunityShareTarget();
    /**
     * copyInBackground posts through it to get back to the main thread, where the event handlers
     * also run.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ShareParams mShareParams;
    private ShareType mShareType;
    /**
     * Items still to process; exportNext takes from the front, so items run in the order
     * buildShareParams added them.
     */
    private final List<ShareItem> mExportQueue = new ArrayList<>();
    /**
     * Ids of the export, upload and share in progress, or -1 when there is none; events with any
     * other id are ignored.
     */
    private int mExportEventId = -1;
    private int mUploadEventId = -1;
    private int mShareEventId = -1;
    /**
     * True between a start that gets past its checks and finish; it stops start from running twice
     * and turns late events and copy results into no-ops.
     */
    private boolean mRunning;

    public ShareExportController(Activity activity, ShareTarget shareTarget, AirWork airWork, Listener listener) {
        mActivity = activity;
        mShareTarget = shareTarget;
        mAirWork = airWork;
        mListener = listener;
    }

    /**
     * Whether the work goes through the community server: for the community itself, and for
     * targets that only take a link to it.
     */
    public boolean isUploadToServer(ShareType shareType) {
        // Identity comparison: any target other than the community uploads only when ShareUtils
        // says it shares by LINK for this kind and work.
        return mShareTarget == mCommunity
                || ShareUtils.getShareWay(mShareTarget, shareType, mAirWork) == ShareUtils.ShareWay.LINK;
    }

    /**
     * The parameters and items of a share: the work itself first, then, for an upload, the flat
     * thumbnail (flat output), the little-star or magic-ball thumbnail (panorama input) and the
     * video frame (video from a panorama).
     */
    public ShareParams buildShareParams(ShareType shareType, String title, List<String> tags) {
        ShareParams params = new ShareParams();
        params.mAirWork = mAirWork;
        params.mTitle = title;
        // A null tag list leaves the params' tag list as it is.
        if (tags != null) {
            params.mTags.addAll(tags);
        }
        params.mUploadToInstaServer = isUploadToServer(shareType);
        params.mWeiboSharePublish = true;
        // Reads the seamless setting, true when it was never set.
        params.mUseSeamless = SharedPreferenceUtils.getBoolean("setting_use_seamless", true);
        if (shareType == ShareType.LITTLE_STAR) {
            // The little planet is square, seen from far above.
            params.mFov = 135;
            params.mDistance = 750;
            params.mRatioWidth = 1;
            params.mRatioHeight = 1;
            params.mExtraMatrix = new Matrix4();
        } else if (shareType == ShareType.TEMPLATE_ANIMATION) {
            params.mTemplateAnimationType = TemplateAnimation.TemplateAnimationType.PLANET_TO_VIEW;
            params.mRatioWidth = 1;
            params.mRatioHeight = 1;
        }
        // The original is always the first item; start looks it up by class for the size check,
        // and getToastText uses it for the saved path.
        params.mShareItems.add(new ShareItemSingleOriginal(mShareTarget, shareType, params));
        if (params.mUploadToInstaServer) {
            if (!ShareUtils.isOutputAsPano(shareType)) {
                params.mShareItems.add(new ShareItemSingleThumbnail2d(mShareTarget, shareType, params));
            }
            if (ShareUtils.isInputAsPano(mAirWork)) {
                params.mShareItems.add(mShareTarget.useBallThumb()
                        ? new ShareItemSingleThumbnailMagicBall(mShareTarget, shareType, params)
                        : new ShareItemSingleThumbnailLittleStar(mShareTarget, shareType, params));
                if (!ShareUtils.isOutputAsPhoto(shareType, mAirWork)) {
                    params.mShareItems.add(new ShareItemSingleVideoFrame(mShareTarget, shareType, params));
                }
            }
        }
        return params;
    }

    /**
     * Starts the share. The outcome arrives through the listener.
     */
    public void start(ShareType shareType, String title, List<String> tags) {
        // A second start while a run is active is ignored, and the listener is not called.
        if (mRunning) {
            return;
        }
        if (!mShareTarget.isInstalled()) {
            // Early failures call the listener directly: mRunning is still false and nothing is
            // registered yet, so finish is not used.
            mListener.onShareFinished(ShareTarget.ERROR_NOT_INSTALLED, getToastText(ShareTarget.ERROR_NOT_INSTALLED, null));
            return;
        }
        mShareType = shareType;
        mShareParams = buildShareParams(shareType, title, tags);
        ShareItem original = ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);
        // Only video outputs are checked against the target's limits, using the estimated size
        // converted to MB (truncated to int) and the duration.
        if (!ShareUtils.isOutputAsPhoto(shareType, mAirWork) && ShareUtils.isShareOverLimit(mShareTarget,
                (int) SystemUtils.convertStorageUnit(original.mEstimatedSize, SystemUtils.StorageUnit.MB), original.mDuration)) {
            sLogger.d("over the limit of " + mShareTarget.getName() + ": " + original.mEstimatedSize + " bytes, " + original.mDuration + " ms");
            // Reported with its own text, because getToastText would give this code only the
            // generic failure text.
            mListener.onShareFinished(-12007, mActivity.getString(R.string.share_result_over_limit, getTargetTitle()));
            return;
        }
        mRunning = true;
        // Registered before the first export so that no result event is missed; finish
        // unregisters.
        EventBus.getDefault().register(this);
        mExportQueue.clear();
        // The queue is a copy, so taking items from it leaves mShareParams.mShareItems whole for
        // the hand-over and for getToastText.
        mExportQueue.addAll(mShareParams.mShareItems);
        exportNext();
    }

    /**
     * Stops whatever runs (export, upload or share) and reports the cancel.
     */
    public void stop() {
        if (!mRunning) {
            return;
        }
        // Only an export still running is stopped; both the community and the target get stopShare
        // whether or not an upload or share has begun.
        if (mExportEventId != -1) {
            AirExportManager.getInstance().stopExport(mExportEventId);
        }
        mCommunity.stopShare();
        mShareTarget.stopShare();
        // finish clears mRunning and unregisters, so result events and copy callbacks that arrive
        // after the stop are dropped.
        finish(-12005, null);
    }

    /**
     * Results the target's own screens send back (Weibo's share answer).
     */
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Passed straight through, whether or not a share is running.
        mShareTarget.onShareResult(requestCode, resultCode, data);
    }

    public ShareParams getShareParams() {
        return mShareParams;
    }

    private void exportNext() {
        // Each pass takes the next item. An item needing export starts the export and returns, and
        // exportNext resumes from onAirExportResultEvent. An item needing a copy returns, and
        // exportNext resumes from the copy callback. Any other item is marked finished and the
        // loop moves on.
        while (!mExportQueue.isEmpty()) {
            ShareItem item = mExportQueue.remove(0);
            if (item.needExport) {
                prepareExport(item);
                // A fresh id for each export lets onAirExportResultEvent tell this export's events
                // from other exports.
                mExportEventId = AirApplication.getInstance().getEventId();
                sLogger.d("export " + item.getClass().getSimpleName() + " to " + item.mTargetPath);
                AirExportManager.getInstance().startExport(mExportEventId, item);
                return;
            }
            if (needsCopy(item)) {
                copyInBackground(item);
                return;
            }
            item.mIsExportFinish = true;
        }
        // Every item is done and no export is outstanding, so the share moves to hand-over.
        mExportEventId = -1;
        handOver();
    }

    /**
     * Fills in what the export takes from the work itself: source, view corrections, filters and
     * logo.
     */
    private void prepareExport(ShareItem item) {
        // Every exported item reads from the work's own file.
        item.mSourcePath = mAirWork.getUrl();
        item.mPreMatrix = mAirWork.isEulerEnabled() ? mAirWork.getEulerMatrix() : new Matrix4();
        item.mPostMatrix = ExportUtils.getPostMatrixFromAirWork(mAirWork);
        item.mHasOffset = mAirWork.hasOffset();
        item.mStyleFilter = mAirWork.getStyleFilter();
        item.mBeautyFilterLevel = mAirWork.getBeautyFilterLevel();
        item.mIsRemovePurple = mAirWork.isRemovePurpleBoundary();
        item.mStickerInfo = ExportUtils.getStickerInfoFromAirWork(mAirWork);
        item.mUploadToServer = item.needUpload;
    }

    /**
     * Whether a file that needs no export goes somewhere else (a flat work saved to the album)
     * and is not there yet.
     */
    private boolean needsCopy(ShareItem item) {
        File target = new File(item.mTargetPath);
        // Paths are compared after getAbsolutePath, so a target that is the work's own file is not
        // copied; a target that already exists is taken as complete.
        return !target.getAbsolutePath().equals(new File(mAirWork.getUrl()).getAbsolutePath()) && !target.exists();
    }

    /**
     * Copies the work to the item's path off the main thread, then goes on with the queue (or
     * fails the share) on the main thread.
     */
    private void copyInBackground(final ShareItem item) {
        // Each copy runs on its own thread; the result is posted back because the queue,
        // exportNext and the listener are used on the main thread.
        new Thread(() -> {
            final boolean copied = copy(new File(mAirWork.getUrl()), new File(item.mTargetPath));
            mMainHandler.post(() -> {
                // The share may have been stopped during the copy; the result is then dropped,
                // though the copied file stays.
                if (!mRunning) {
                    return;
                }
                if (!copied) {
                    // A failed copy ends the share with -11000, which getToastText shows as the
                    // export-failed text.
                    finish(-11000, null);
                    return;
                }
                item.mIsExportFinish = true;
                exportNext();
            });
        }, "share-copy").start();
    }

    /**
     * The copy is written beside the target and renamed when complete, so a target that exists is
     * whole.
     */
    private static boolean copy(File source, File target) {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            // The result of mkdirs is not checked; a folder that cannot be created surfaces as the
            // FileOutputStream's IOException below.
            folder.mkdirs();
        }
        File part = new File(target.getPath() + ".part");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            // With a non-empty buffer, read returns -1 at the end of the stream and never 0, so >
            // 0 stops exactly at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            sLogger.e("copy to " + target + " failed: " + e.getMessage());
            return false;
        }
        // The rename decides success; if it fails, the .part file is removed and the target stays
        // absent.
        if (part.renameTo(target)) {
            return true;
        }
        part.delete();
        sLogger.e("copy to " + target + " failed: cannot rename " + part);
        return false;
    }

    private void handOver() {
        // The community target, and every share that uploads, goes through mCommunity.share under
        // the upload id; its result arrives as an AirShareResultEvent with that id.
        if (mShareTarget == mCommunity || mShareParams.mUploadToInstaServer) {
            mListener.onShareProgress(STAGE_UPLOAD, 0);
            mUploadEventId = AirApplication.getInstance().getEventId();
            mCommunity.share(mUploadEventId, mActivity, mShareParams, mShareType);
        } else {
            // Any other target gets the files directly under the share id.
            mListener.onShareProgress(STAGE_SHARE, 0);
            mShareEventId = AirApplication.getInstance().getEventId();
            mShareTarget.share(mShareEventId, mActivity, mShareParams, mShareType);
        }
    }

    private void shareLink(String postId) {
        mListener.onShareProgress(STAGE_SHARE, 0);
        ShareParamsLink link = new ShareParamsLink();
        link.mActivity = mActivity;
        // The post page URL with the post id appended; the thumbnail is the cover item that
        // ShareTarget_Community picks, or none if it picks none.
        link.mUrl = ShareTarget.POST_PAGE_URL + postId;
        ShareItem cover = ShareTarget_Community.getCoverItem(mShareParams);
        link.mThumbnailPath = cover == null ? null : cover.mTargetPath;
        // The same title goes into both language fields.
        link.mTitle_cn = mShareParams.mTitle;
        link.mTitle_en = mShareParams.mTitle;
        mShareEventId = AirApplication.getInstance().getEventId();
        mShareTarget.shareAsLink(mShareEventId, link);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportProgressEvent(AirExportProgressEvent event) {
        // Progress of other exports is ignored.
        if (event.getEventId() == mExportEventId) {
            mListener.onShareProgress(STAGE_EXPORT, event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirExportResultEvent(AirExportResultEvent event) {
        // Results for other ids, or results arriving after the run ended, are ignored.
        if (event.getEventId() != mExportEventId || !mRunning) {
            return;
        }
        // Cleared before exportNext so that the next export can set a new id.
        mExportEventId = -1;
        if (event.getErrorCode() != 0) {
            sLogger.e("export failed: " + event.getErrorCode() + "/" + event.getError());
            finish(event.getErrorCode(), null);
            return;
        }
        // The finished item is marked through the event's params; params that are not a ShareItem
        // stay unmarked, but the queue still moves on.
        if (event.getExportParams() instanceof ShareItem) {
            ((ShareItem) event.getExportParams()).mIsExportFinish = true;
        }
        exportNext();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUploadProgressEvent(AirUploadProgressEvent event) {
        if (event.getEventId() == mUploadEventId) {
            mListener.onShareProgress(STAGE_UPLOAD, event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(AirShareResultEvent event) {
        if (!mRunning) {
            return;
        }
        // An upload result ends the share when it is an error or when the community itself was the
        // target; otherwise the post id is shared as a link to the actual target, whose result
        // comes back under mShareEventId.
        if (event.getEventId() == mUploadEventId) {
            mUploadEventId = -1;
            if (event.getErrorCode() != 0 || mShareTarget == mCommunity) {
                finish(event.getErrorCode(), event.getShareResult());
            } else {
                shareLink(event.getPostId());
            }
        } else if (event.getEventId() == mShareEventId) {
            mShareEventId = -1;
            finish(event.getErrorCode(), event.getShareResult());
        }
    }

    private void finish(int errorCode, ShareUtils.ShareResult shareResult) {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        if (EventBus.getDefault().isRegistered(this)) {
            // After unregistering, no more events reach this controller once the listener has been
            // told.
            EventBus.getDefault().unregister(this);
        }
        mListener.onShareFinished(errorCode, getToastText(errorCode, shareResult));
    }

    private String getTargetTitle() {
        return mActivity.getString(mShareTarget.getTitleRes());
    }

    private String getToastText(int errorCode, ShareUtils.ShareResult shareResult) {
        if (errorCode == 0) {
            // Success without a result kind gives the generic success text with the target's
            // title.
            if (shareResult == null) {
                return mActivity.getString(R.string.share_result_success, getTargetTitle());
            }
            switch (shareResult) {
                case LOCAL_SAVE:
                    // LOCAL_SAVE shows the path the original item was written to.
                    ShareItem original = ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);
                    return mActivity.getString(R.string.share_result_saved, original.mTargetPath);
                case LOCAL_SHARE_OPEN_APP:
                    return mActivity.getString(R.string.share_result_open_app, getTargetTitle());
                case COMMUNITY_POST:
                    return mActivity.getString(R.string.share_result_posted);
                default:
                    return mActivity.getString(R.string.share_result_success, getTargetTitle());
            }
        }
        switch (errorCode) {
            case -12005:
                return mActivity.getString(R.string.share_result_cancel);
            case ShareTarget.ERROR_NOT_INSTALLED:
                String app = mShareTarget.getInstallTip();
                // Uses the target's install tip when it has one, and otherwise the target's title.
                return mActivity.getString(R.string.share_result_not_installed, app == null || app.isEmpty() ? getTargetTitle() : app);
            // -11000 and -11001 give the export-failed text, and -17000 to -17003 the
            // upload-failed text; any other code, such as an export error code passed on from
            // AirExportManager, gives the generic failure text with the target's title.
            case -11000:
            case -11001:
                return mActivity.getString(R.string.share_result_export_failed);
            case -17000:
            case -17001:
            case -17002:
            case -17003:
                return mActivity.getString(R.string.share_result_upload_failed);
            default:
                return mActivity.getString(R.string.share_result_failed, getTargetTitle());
        }
    }
}
