package com.melsatra.insta360moment.model.share.target;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareMiniProgramParams;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * A place a work can be shared to. Each target says what it takes (files of which kind, links),
 * signs in when it needs to (AirLoginEvent with the caller's id: 0 signed in, 2 cancelled, other
 * codes failed) and hands the work over, reporting an AirShareResultEvent with the caller's id.
 */
public abstract class ShareTarget {

    protected static final Logger sLogger = Logger.getLogger(ShareTarget.class);

    /**
     * The page of a community post, which link shares point at.
     */
    public static final String POST_PAGE_URL = "https://share.example/p/";

    /**
     * Share result error: the target's app is not on the phone.
     */
    public static final int ERROR_NOT_INSTALLED = -12004;
    /**
     * Share result error: the target cannot take the work in this form.
     */
    public static final int ERROR_NOT_SUPPORTED = -12006;

    /**
     * Names of the apps the install tip asks for.
     */
    public static class INSTALL_TIP {
        public static final String WEIXIN = "WeChat";
        public static final String SINA = "Weibo";
        public static final String TWITTER = "Twitter";
    }

    private final String mName;
    private final int mTitleRes;
    private final int mIconRes;
    private final String mPackageName;
    private final String mInstallTip;
    private final int mCode;

    /**
     * @param name        the platform name the login event carries
     * @param titleRes    the title shown in the share popup
     * @param iconRes     the icon shown in the share popup
     * @param packageName the target's app, or null/"" when none is needed
     * @param installTip  the app name for the "not installed" tip ("" or null: the target's title)
     * @param code        the platform code reported to the server and analytics
     */
    public ShareTarget(String name, int titleRes, int iconRes, String packageName, String installTip, int code) {
        mName = name;
        mTitleRes = titleRes;
        mIconRes = iconRes;
        mPackageName = packageName;
        mInstallTip = installTip;
        mCode = code;
    }

    public String getName() {
        return mName;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getInstallTip() {
        return mInstallTip;
    }

    public int getCode() {
        return mCode;
    }

    public boolean isSupportLink() {
        return false;
    }

    /**
     * Whether a link card for this target shows the magic-ball thumbnail rather than the little
     * star.
     */
    public boolean useBallThumb() {
        return false;
    }

    /**
     * Whether the target takes a file of that kind.
     */
    public abstract boolean isSupportResource(boolean isPhoto, boolean isPano);

    /**
     * Whether the file can be handed to the target's app directly (it then goes to the export
     * cache); otherwise it is saved to the album for the user to pick in that app.
     */
    public abstract boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano);

    /**
     * Whether the target's app is on the phone (always true for targets without an app).
     */
    public boolean isInstalled() {
        return TextUtils.isEmpty(mPackageName) || SystemUtils.isPackageAvailable(AirApplication.getInstance(), mPackageName);
    }

    /**
     * Targets without their own sign-in are ready at once.
     */
    public void login(int requestCode, Activity activity) {
        AirLoginEvent event = new AirLoginEvent(requestCode);
        event.setErrorCode(AirLoginEvent.LOGIN_SUCCESS);
        event.setPlatform(getName());
        EventBus.getDefault().post(event);
    }

    /**
     * Hands the exported files of shareParams to the target. A target whose app is missing
     * reports ERROR_NOT_INSTALLED.
     */
    public void share(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        if (!isInstalled()) {
            sLogger.d(getName() + " is not installed");
            postResult(eventId, ERROR_NOT_INSTALLED, null);
            return;
        }
        shareAsResources(eventId, activity, shareParams, shareType);
    }

    /**
     * Targets that take links override this; the others refuse.
     */
    public void shareAsLink(int requestCode, ShareParamsLink shareParamsLink) {
        sLogger.d(getName() + " does not take links");
        postResult(requestCode, ERROR_NOT_SUPPORTED, null);
    }

    /**
     * Without a mini program, the post is shared as a link to its page.
     */
    public void shareMiniProgram(Activity activity, ShareMiniProgramParams shareMiniProgramParams) {
        ShareParamsLink link = new ShareParamsLink();
        link.mActivity = activity;
        link.mUrl = POST_PAGE_URL + shareMiniProgramParams.mPostId;
        link.mTitle_cn = shareMiniProgramParams.mTitle;
        link.mTitle_en = shareMiniProgramParams.mTitle;
        shareAsLink(AirApplication.getInstance().getEventId(), link);
    }

    /**
     * The title in the app's language: the Chinese one for Chinese, the other one otherwise.
     */
    protected String getWebsiteShareTitle(ShareParamsLink shareParamsLink) {
        AirLanguageManager languageManager = AirLanguageManager.getInstance();
        boolean isChinese = languageManager.isCurrentLanguage(Language.SIMPLIFIED_CHINESE)
                || languageManager.isCurrentLanguage(Language.TRADITIONAL_CHINESE);
        return isChinese ? shareParamsLink.mTitle_cn : shareParamsLink.mTitle_en;
    }

    /**
     * Default: the original file goes to the target's app through ACTION_SEND.
     */
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        sendFile(eventId, activity, shareItem.mTargetPath, SystemUtils.isJpeg(shareItem.mTargetPath) ? "image/jpeg" : "video/mp4");
    }

    /**
     * A photo goes to the target's app through ACTION_SEND.
     */
    protected void shareImageAsResources(int eventId, Activity activity, String path) {
        sendFile(eventId, activity, path, "image/jpeg");
    }

    /**
     * Stops a share still running; plain intent shares have nothing left to stop.
     */
    public void stopShare() {
        sLogger.d(getName() + " stop share");
    }

    /**
     * Result of the target's share screen; only targets with an SDK callback read it.
     */
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        sLogger.d(getName() + " share result " + requestCode + "/" + resultCode);
    }

    /**
     * Result of the target's sign-in screen; only targets with their own sign-in read it.
     */
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        sLogger.d(getName() + " login result " + requestCode + "/" + resultCode);
    }

    private void sendFile(int eventId, Activity activity, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(activity, path, mimeType));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(mPackageName)) {
            intent.setPackage(mPackageName);
        }
        activity.startActivity(intent);
        postResult(eventId, 0, ShareUtils.ShareResult.SHARE_RESOURCE);
    }

    /**
     * Other apps read the file through the media store; a file the store does not take goes as
     * a file Uri.
     */
    private Uri getShareUri(Activity activity, String path, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = null;
        try {
            uri = activity.getContentResolver().insert(mimeType.startsWith("image")
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            sLogger.w("media store refused " + path + ": " + e.getMessage());
        }
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    protected void postResult(int eventId, int errorCode, ShareUtils.ShareResult shareResult) {
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setShareResult(shareResult);
        EventBus.getDefault().post(event);
    }
}
