/*
 * Shares a work to the community by uploading it and then creating a post. share() stops any
 * running Uploader and starts a new one. The Uploader registers on EventBus, hashes the original
 * file on its own thread, and asks AirUploadManager for an upload key. After that it moves one
 * step per event: the key answer triggers a storage check; the check either skips or starts the
 * original's block upload; each append answer continues the same file, switches to the cover, or
 * creates the post. Every path ends in finish(), which reports once and unregisters.
 */
package com.melsatra.insta360moment.model.share.target;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.event.AirShareCheckAliyunResultEvent;
import com.melsatra.insta360moment.event.AirShareRequestUploadKeyResultEvent;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.event.AirUploadAppendResultEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.api.AirApi;
import com.melsatra.insta360moment.model.api.AirRxNetworkHelper;
import com.melsatra.insta360moment.model.api.airresult.JsonResultData;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiCover;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360moment.model.api.airresult.struct.ApiUploadItem;
import com.melsatra.insta360moment.model.api.support.InstaApiError;
import com.melsatra.insta360moment.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360moment.model.api.upload.UploadStorage;
import com.melsatra.insta360moment.model.manager.AirUploadManager;
import com.melsatra.insta360moment.model.manager.UploadParams;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnail2d;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnailLittleStar;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleThumbnailMagicBall;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleVideoFrame;
import com.melsatra.insta360moment.ui.account.AccountSigninIndexActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's own community. A share uploads the exported work and its cover to the object storage
 * the server names (generateUploadKey, then appended block by block through AirUploadManager) and
 * creates the post (createPost). The result is an AirShareResultEvent with the share's id:
 * COMMUNITY_POST with the post id, or -17000 (no upload key), -17001 (storage unreachable), -17003
 * (upload failed), -17002 (post refused), -12005 (stopped), each with the detailed error in
 * getError().
 */
public class ShareTarget_Community extends ShareTarget {

    /**
     * Reported both when the server rejects createPost and when the request fails without an API
     * answer.
     */
    public static final int ERROR_CREATE_POST = -17002;

    /**
     * The upload in progress for this target; it is replaced on each share and cleared by
     * stopShare.
     */
    private Uploader mUploader;

    public ShareTarget_Community() {
        // There is no package name, so the base isInstalled check always passes.
        super("community", R.string.community_title, R.drawable.share_ic_community, null, null, 0);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // share() is overridden below, so works reach the community through the Uploader instead
        // of the resource path.
        return false;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return false;
    }

    /**
     * Ready when someone is signed in. Otherwise the sign-in screen opens and the login fails
     * (LOGIN_FAIL), so the caller shows its tip; the user shares again once signed in.
     */
    @Override
    public void login(int requestCode, Activity activity) {
        AirLoginEvent event = new AirLoginEvent(requestCode);
        event.setPlatform(getName());
        // Being signed in means only that LoginUser.getInstance() returns non-null.
        if (LoginUser.getInstance() != null) {
            event.setErrorCode(AirLoginEvent.LOGIN_SUCCESS);
        } else {
            sLogger.d("community share needs a signed-in user");
            // The failure is posted straight after the sign-in screen opens, without waiting for
            // that screen's outcome.
            activity.startActivity(new Intent(activity, AccountSigninIndexActivity.class));
            event.setErrorCode(AirLoginEvent.LOGIN_FAIL);
        }
        EventBus.getDefault().post(event);
    }

    @Override
    public void share(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // A previous Uploader is stopped first; it reports -12005 under its own event id unless it
        // had already finished.
        stopShare();
        mUploader = new Uploader(eventId, shareParams);
        mUploader.start();
    }

    /**
     * A post is its own link: nothing more to hand over.
     */
    @Override
    public void shareAsLink(int requestCode, ShareParamsLink shareParamsLink) {
        // Reports success with no post id attached.
        postResult(requestCode, 0, ShareUtils.ShareResult.COMMUNITY_POST);
    }

    @Override
    public void stopShare() {
        if (mUploader != null) {
            mUploader.stop();
            mUploader = null;
        }
    }

    /**
     * The file a post shows as its cover: the panorama thumbnail when there is one, else the flat
     * thumbnail, else the video frame, else the work itself.
     */
    public static ShareItem getCoverItem(ShareParams shareParams) {
        // The first kind found wins. If none of the five is present the result is null, and
        // uploadCover then goes straight to creating the post.
        ShareItem cover = ShareUtils.getShareItem(ShareItemSingleThumbnailMagicBall.class, shareParams.mShareItems);
        if (cover == null) {
            cover = ShareUtils.getShareItem(ShareItemSingleThumbnailLittleStar.class, shareParams.mShareItems);
        }
        if (cover == null) {
            cover = ShareUtils.getShareItem(ShareItemSingleThumbnail2d.class, shareParams.mShareItems);
        }
        if (cover == null) {
            cover = ShareUtils.getShareItem(ShareItemSingleVideoFrame.class, shareParams.mShareItems);
        }
        if (cover == null) {
            cover = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        }
        return cover;
    }

    /**
     * One upload: key request, storage check, the work's blocks, the cover's blocks, the post.
     * Each step answers through an event, delivered on the main thread.
     */
    public class Uploader {
        private final int mEventId;
        private final ShareParams mShareParams;
        private final ShareItem mOriginal;
        private final ShareItem mCover;
        /**
         * Written on the hashing thread before the key request is made, and read on the main
         * thread by later steps.
         */
        private String mMd5;
        /**
         * mStorage, mUploadItem and mApiCover are all filled from the key answer. upload() needs
         * mStorage, and it is only reached after that answer.
         */
        private UploadStorage mStorage;
        private ApiUploadItem mUploadItem;
        private ApiCover mApiCover;
        /**
         * Decides whether a completed append belongs to the original file or to the cover.
         */
        private boolean mUploadingCover;
        /**
         * Once set, every handler ignores further events and finish() does nothing.
         */
        private boolean mFinished;

        Uploader(int eventId, ShareParams shareParams) {
            mEventId = eventId;
            mShareParams = shareParams;
            mOriginal = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
            mCover = getCoverItem(shareParams);
        }

        void start() {
            // Registering before the key request means its answer cannot arrive while no
            // subscriber is listening.
            EventBus.getDefault().register(this);
            // Hashing reads the whole file, so it runs off the main thread; the MD5 is also what
            // the key request is made for.
            new Thread(() -> {
                try {
                    mMd5 = fileMd5(new File(mOriginal.mTargetPath));
                } catch (IOException e) {
                    sLogger.e("cannot read " + mOriginal.mTargetPath + ": " + e.getMessage());
                    mMd5 = null;
                }
                if (mMd5 == null) {
                    // An unreadable file ends the share as an upload failure, with -9998 as the
                    // detail.
                    finish(-17003, -9998, null);
                } else {
                    AirUploadManager.getInstance().requestUploadKey(mEventId, new String[]{mMd5});
                }
            }, "share-md5").start();
        }

        void stop() {
            AirUploadManager.getInstance().stopUpload(mEventId);
            // Reports the stop code unless the upload had already finished. Handlers that fire
            // afterwards are ignored because of mFinished.
            finish(-12005, 0, null);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAirShareRequestUploadKeyResultEvent(AirShareRequestUploadKeyResultEvent event) {
            // Every share's events reach every registered Uploader, so each handler first drops
            // events for other ids.
            if (event.getEventId() != mEventId || mFinished) {
                return;
            }
            if (event.getErrorCode() != 0) {
                // The key answer's own error code and detail are passed through unchanged.
                finish(event.getErrorCode(), event.getError(), null);
                return;
            }
            mStorage = event.getUploadStorage();
            mUploadItem = event.getUploadItem();
            mApiCover = event.getApiCover();
            AirUploadManager.getInstance().checkAliyunServer(mEventId, mStorage);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAirShareCheckAliyunResultEvent(AirShareCheckAliyunResultEvent event) {
            if (event.getEventId() != mEventId || mFinished) {
                return;
            }
            if (event.getErrorCode() != 0) {
                // A storage check failure carries no detail of its own, so -9998 is reported as
                // the detail.
                finish(event.getErrorCode(), -9998, null);
                return;
            }
            // If the server already holds a file with this MD5, the original is not uploaded and
            // its key from the key answer is reused.
            if (mUploadItem.exist) {
                sLogger.d("the server already holds " + mMd5);
                uploadCover();
            } else {
                upload(mOriginal.mTargetPath, mUploadItem.key, 0);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAirUploadAppendResultEvent(AirUploadAppendResultEvent event) {
            if (event.getEventId() != mEventId || mFinished) {
                return;
            }
            if (event.getErrorCode() != 0) {
                finish(event.getErrorCode(), event.getError(), null);
                return;
            }
            UploadParams params = event.getUploadParams();
            // Example: for a 3,000,000-byte file with a next position of 1,000,000, the next block
            // is sent from 1,000,000. When the next position reaches 3,000,000 the file is done,
            // and the next step depends on mUploadingCover.
            if (event.getNextPosition() < new File(params.mFilePath).length()) {
                upload(params.mFilePath, params.mUploadUrl, event.getNextPosition());
            } else if (!mUploadingCover) {
                // Records where the original's upload ended before the cover takes over the same
                // handler.
                mOriginal.mUploadNextPosition = event.getNextPosition();
                uploadCover();
            } else {
                mCover.mUploadNextPosition = event.getNextPosition();
                createPost();
            }
        }

        private void uploadCover() {
            // The flag is set before anything else, so the cover's final append answer leads to
            // createPost and not back here.
            mUploadingCover = true;
            // The cover upload is skipped when the server gave no cover key or the work has no
            // cover item.
            if (mApiCover == null || mApiCover.key == null || mCover == null) {
                createPost();
            } else {
                upload(mCover.mTargetPath, mApiCover.key, 0);
            }
        }

        private void upload(String path, String key, long position) {
            UploadParams params = new UploadParams();
            params.mFilePath = path;
            params.mUploadUrl = key;
            params.mNextPosition = position;
            // Kept at least 1, so an empty file never gives an estimated size of 0.
            params.mEstimatedSize = Math.max(1, new File(path).length());
            params.mAppKey = mStorage.appKey;
            params.mSecretKey = mStorage.secretKey;
            params.mSecurityToken = mStorage.securityToken;
            params.mBucket = mStorage.bucket;
            params.mRegion = mStorage.region;
            // Sends one step of the upload; the answer comes back as an AirUploadAppendResultEvent
            // with the same event id.
            AirUploadManager.getInstance().appendUpload(mEventId, params);
        }

        private void createPost() {
            ApiSharePost post = new ApiSharePost();
            post.title = mShareParams.mTitle;
            post.description = mShareParams.mTitle;
            post.tags.addAll(mShareParams.mTags);
            // The key from the key answer is used even when the upload was skipped because the
            // server already held the file.
            post.fileKey = mUploadItem.key;
            post.fileMd5 = mMd5;
            // Example: a work input as a photo with duration 0 is sent as "photo"; the same work
            // with duration 5000, or any work not input as a photo, is sent as "video".
            post.fileType = ShareUtils.isInputAsPhoto(mShareParams.mAirWork) && mOriginal.mDuration == 0 ? "photo" : "video";
            post.width = mOriginal.mWidth;
            post.height = mOriginal.mHeight;
            post.duration = mOriginal.mDuration;
            post.coverKey = mApiCover == null ? null : mApiCover.key;
            post.model = mOriginal.mModel;
            post.serial = mShareParams.mAirWork.getSerial();
            AirRxNetworkHelper.pack(AirApi.createPost(post), JsonResultData.class).subscribe(new InstaApiSubscriber<JsonResultData>() {
                @Override
                public void onApiSuccess(JsonResultData data) {
                    // The post id is null when the answer has no data, yet the share still counts
                    // as a success.
                    String postId = data.getJsonData() == null ? null : data.getJsonData().getString("post_id");
                    sLogger.d("post created: " + postId);
                    finish(0, 0, postId);
                }

                @Override
                public void onApiError(InstaApiError error) {
                    finish(ERROR_CREATE_POST, error.errorCode, null);
                }

                @Override
                public void onPlainError(Throwable e) {
                    finish(ERROR_CREATE_POST, -9998, null);
                }
            });
        }

        /**
         * synchronized because finish() can run on the hashing thread as well as on the main
         * thread. Checking and setting mFinished inside it makes the result be reported only once.
         */
        private synchronized void finish(int errorCode, int error, String postId) {
            if (mFinished) {
                return;
            }
            mFinished = true;
            // Unregistering stops this finished Uploader from receiving later share events.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            AirShareResultEvent event = new AirShareResultEvent(mEventId);
            event.setErrorCode(errorCode);
            event.setError(error);
            // The share result and post id are set only on success; failures carry the error code
            // and its detail.
            if (errorCode == 0) {
                event.setShareResult(ShareUtils.ShareResult.COMMUNITY_POST);
                event.setPostId(postId);
            }
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Streams the file in 64 KiB chunks and returns the 16-byte MD5 digest as 32 lowercase hex
     * characters, two per byte.
     */
    private static String fileMd5(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Wrapping this in an IOException lets the caller handle a missing algorithm the same
            // way as an unreadable file.
            throw new IOException(e);
        }
    }
}
