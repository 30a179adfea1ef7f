// Stand-in for the Weibo SDK 4.x (not served). Signing in to Weibo is not rebuilt: the handler
// asks the Weibo app's sign-in screen (when the app is on the phone) and reads its answer; without
// the app it fails with code "21338" (no client).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ERROR_NO_CLIENT = "21338";

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(WbAuthListener listener) {
        mListener = listener;
        if (!isWeiboInstalled()) {
            mListener.onFailure(new WbConnectErrorMessage(ERROR_NO_CLIENT, "Weibo client is not installed"));
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
        intent.putExtra("packagename", mActivity.getPackageName());
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * The Weibo app's answer: OK with the token's values, cancelled, or an "error_code".
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("error_code") == null) {
            mListener.onSuccess(Oauth2AccessToken.parseAccessToken(data.getExtras()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mListener.cancel();
        } else {
            String code = data == null ? null : data.getStringExtra("error_code");
            mListener.onFailure(new WbConnectErrorMessage(code == null ? "-1" : code, data == null ? null : data.getStringExtra("error")));
        }
    }

    private boolean isWeiboInstalled() {
        try {
            mActivity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
