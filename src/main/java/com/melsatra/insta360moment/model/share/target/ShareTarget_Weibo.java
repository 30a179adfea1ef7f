/*
 * Share target for Weibo that covers three flows: link shares through the Weibo SDK client, login
 * through SSO, and media shares. Media shares either upload panoramic JPEGs through
 * WeiboAPIManager or fall back to the inherited image share or a media scan. The SDK flows have
 * two steps. shareAsLink and login store a handler in a field and start an activity-based flow.
 * The host must then forward the activity result to onShareResult or onLoginResult, which pass it
 * on only while the handler is set. Each SDK callback posts an AirShareResultEvent or an
 * AirLoginEvent with the request code and clears its handler fields, so a later result is ignored.
 */
package com.melsatra.insta360moment.model.share.target;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirLoginEvent;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.model.share.platform.WeiboAPIManager;
import com.melsatra.insta360moment.util.FileUtils;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Weibo extends ShareTarget {
    /**
     * Fixed at true, so the dual-channel mode described at the shareMessage call is never chosen.
     */
    private static final boolean SHARE_ONLY_CLIENT = true;
    /**
     * Set by login while authorization is pending and cleared in each WbAuthListener callback;
     * onLoginResult forwards only while it is non-null.
     */
    private SsoHandler mSsoHandler;
    /**
     * mWbShareCallback and mShareHandler are set together in shareAsLink and cleared together by
     * every share callback; onShareResult needs both to be set.
     */
    private WbShareCallback mWbShareCallback;
    private WbShareHandler mShareHandler;
    /**
     * Holds the upload started for a panoramic JPEG so stopShare can reach it; it is replaced on
     * each such upload and not cleared in this class.
     */
    private WeiboAPIManager mWeiboAPIManager;

    public ShareTarget_Weibo() {
        super("weibo", R.string.weibo_title, R.drawable.weibo, "com.sina.weibo", INSTALL_TIP.SINA, 5);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // The resulting truth table: a panoramic photo is true, a panoramic video is false, and
        // any flat source is true.
        if (isPano && isPhoto) {
            return true;
        } else if (isPano && !isPhoto) {
            return false;
        } else if (!isPano) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // This differs from isSupportResource only for flat video: both kinds of photo are true,
        // and both kinds of video are false.
        if (isPano && isPhoto) {
            return true;
        } else if (isPano && !isPhoto) {
            return false;
        } else if (!isPano && isPhoto) {
            return true;
        }
        return false;
    }

    @Override
    public boolean useBallThumb() {
        return true;
    }

    @Override
    public void shareAsLink(final int requestCode, final ShareParamsLink shareParamsLink) {
        // The handler is registered before shareMessage. It and the callback stay in fields so
        // onShareResult can deliver the client's result later.
        mShareHandler = new WbShareHandler(shareParamsLink.mActivity);
        mShareHandler.registerApp();
        mWbShareCallback = new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                sLogger.d("weibo share success");
                AirShareResultEvent event = new AirShareResultEvent(requestCode);
                event.setErrorCode(0);
                event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
                EventBus.getDefault().post(event);
                mShareHandler = null;
                mWbShareCallback = null;
            }

            @Override
            public void onWbShareCancel() {
                sLogger.d("weibo share cancel");
                AirShareResultEvent event = new AirShareResultEvent(requestCode);
                // Cancel posts -12005 and failure posts -9999, neither with a share result; only
                // success sets SHARE_LINK.
                event.setErrorCode(-12005);
                EventBus.getDefault().post(event);
                mShareHandler = null;
                mWbShareCallback = null;
            }

            @Override
            public void onWbShareFail() {
                sLogger.d("weibo share fail");
                AirShareResultEvent event = new AirShareResultEvent(requestCode);
                event.setErrorCode(-9999);
                EventBus.getDefault().post(event);
                mShareHandler = null;
                mWbShareCallback = null;
            }
        };
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The message carries text, an image and a webpage object. The thumbnail path feeds both
        // the image and the webpage thumbnail, and each decodes the file on its own.
        weiboMessage.textObject = getTextObj(getWebsiteShareTitle(shareParamsLink));
        weiboMessage.imageObject = getImageObj(shareParamsLink.mThumbnailPath);
        weiboMessage.mediaObject = getWebpageObj(shareParamsLink.mUrl, getWebsiteShareTitle(shareParamsLink), shareParamsLink.mThumbnailPath);
        // 这里，用一个开关控制只用客户端分享或者双通道分享，true时表示只用客户端分享；false时表示双通道分享
        mShareHandler.shareMessage(weiboMessage, SHARE_ONLY_CLIENT);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String shareContent) {
        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(String thumbnailPath) {
        ImageObject imageObject = new ImageObject();
        // If decoding yields null, the app icon is used instead, so the image part is still
        // filled.
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
        }
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String url, String title, String thumbnailPath) {
        WebpageObject mediaObject = new WebpageObject();
        // generateGUID gives the webpage object a new identifier on each share.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = title;

        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AirApplication.getInstance().getResources(), R.drawable.icon);
        }
        // The source bitmap is recycled right after this call, so scaleImage must return a new
        // bitmap rather than its input.
        Bitmap thumBmp = FileUtils.scaleImage(150, bitmap);
        bitmap.recycle();
        mediaObject.setThumbImage(thumBmp);
        mediaObject.actionUrl = url;
        // defaultText is the fixed string "Webpage", while title and description both repeat the
        // share title.
        mediaObject.defaultText = "Webpage";
        return mediaObject;
    }

    @Override
    public void login(final int requestCode, final Activity activity) {
        // The stored token decides whether authorization is needed: its expiry time is compared
        // with System.currentTimeMillis. For example, an expiry of 1000 with the clock at 2000
        // starts SSO, while a future expiry posts success at once without any authorization.
        Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(AirApplication.getInstance());
        long expiresTime = oauth2AccessToken.getExpiresTime();
        if (expiresTime < System.currentTimeMillis()) {
            // The handler is kept in mSsoHandler so onLoginResult can pass the activity result to
            // authorizeCallBack.
            mSsoHandler = new SsoHandler(activity);
            mSsoHandler.authorize(new WbAuthListener() {
                @Override
                public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                    sLogger.d("weibo login success");
                    mSsoHandler = null;
                    // If the returned session is not valid, nothing is stored and a failed login
                    // event is posted.
                    if (oauth2AccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                        final String userNameKey = "userName";
                        // The user name is read from the token bundle under "userName" and saved
                        // under the same preference key.
                        String userName = oauth2AccessToken.getBundle().getString(userNameKey);
                        SharedPreferenceUtils.setString(userNameKey, userName);
                        AirLoginEvent event = new AirLoginEvent(requestCode);
                        event.setErrorCode(0);
                        event.setPlatform(getName());
                        EventBus.getDefault().post(event);
                    } else {
                        AirLoginEvent event = new AirLoginEvent(requestCode);
                        event.setErrorCode(-9999);
                        event.setPlatform(getName());
                        EventBus.getDefault().post(event);
                    }
                }

                @Override
                public void cancel() {
                    sLogger.d("weibo login cancel");
                    mSsoHandler = null;
                    AirLoginEvent event = new AirLoginEvent(requestCode);
                    // Cancel reports error code 2; failure reports the SDK's error code, parsed
                    // from its string form.
                    event.setErrorCode(2);
                    event.setPlatform(getName());
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                    sLogger.d("weibo login fail");
                    mSsoHandler = null;
                    AirLoginEvent event = new AirLoginEvent(requestCode);
                    event.setErrorCode(Integer.parseInt(wbConnectErrorMessage.getErrorCode()));
                    event.setPlatform(getName());
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            // An unexpired token gives success with code 0, and nothing stored is changed.
            AirLoginEvent event = new AirLoginEvent(requestCode);
            event.setErrorCode(0);
            event.setPlatform(getName());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // There are three branches: a panoramic JPEG is uploaded through WeiboAPIManager, a flat
        // JPEG goes to the inherited image share, and a flat non-JPEG file is scanned and reported
        // as LOCAL_SHARE_OPEN_APP. A non-JPEG panorama matches none of them and posts no event
        // here.
        if (SystemUtils.isJpeg(shareItem.mTargetPath) && shareType == ShareType.PANORAMA360) {
            mWeiboAPIManager = new WeiboAPIManager(eventId);
            // The upload receives the file, the share title and the mWeiboSharePublish setting;
            // the eventId goes to WeiboAPIManager, which carries the result of this path.
            mWeiboAPIManager.startUpload(new File(shareItem.mTargetPath), shareParams.mTitle, shareParams.mWeiboSharePublish);
        } else if (SystemUtils.isJpeg(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else if (!SystemUtils.isJpeg(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void stopShare() {
        // Only an upload started by shareAsResources can be stopped here; link shares and image
        // shares are not affected.
        if (mWeiboAPIManager != null) {
            mWeiboAPIManager.stopUpload();
        }
    }

    @Override
    public void onShareResult(int requestCode, int resultCode, Intent data) {
        // Both fields are null before any link share and after a share callback has run, so a
        // result arriving then is dropped.
        if (mShareHandler != null && mWbShareCallback != null) {
            mShareHandler.doResultIntent(data, mWbShareCallback);
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        // Null when login found an unexpired token or after an auth callback has run, and a result
        // arriving then is ignored.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
