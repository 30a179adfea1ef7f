// Stand-in for the Weibo SDK 4.x (not served). Sharing to Weibo is not rebuilt: the message is
// handed to the Weibo app's share screen as an intent with its parts as extras, and the app's
// answer ("_weibo_resp_errcode": 0 ok, 1 cancel, 2 fail) is read back by doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String ACTION_WEIBO_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String KEY_RESP_ERRCODE = "_weibo_resp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    private final Activity mActivity;
    private boolean mRegistered;
    private boolean mSent;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when the Weibo app is there to share through.
     */
    public boolean registerApp() {
        try {
            mActivity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            mRegistered = true;
        } catch (PackageManager.NameNotFoundException e) {
            mRegistered = false;
        }
        return mRegistered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        if (!mRegistered) {
            mSent = false;
            return;
        }
        Intent intent = new Intent(ACTION_WEIBO_SHARE);
        intent.setPackage("com.sina.weibo");
        intent.putExtra("_weibo_appPackage", mActivity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra("_weibo_message_text", message.textObject.text);
        }
        if (message.imageObject != null) {
            intent.putExtra("_weibo_message_image", message.imageObject.imageData);
        }
        if (message.mediaObject != null) {
            intent.putExtra("_weibo_message_media_title", message.mediaObject.title);
            intent.putExtra("_weibo_message_media_url", message.mediaObject.actionUrl);
            intent.putExtra("_weibo_message_media_thumb", message.mediaObject.thumbData);
            if (message.mediaObject instanceof WebpageObject) {
                intent.putExtra("_weibo_message_media_default_text", ((WebpageObject) message.mediaObject).defaultText);
            }
        }
        mActivity.startActivity(intent);
        mSent = true;
    }

    /**
     * Reads the Weibo app's answer; a share that never reached the app fails.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (!mSent || data == null) {
            callback.onWbShareFail();
            return;
        }
        switch (data.getIntExtra(KEY_RESP_ERRCODE, ERR_FAIL)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
