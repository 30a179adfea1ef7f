// Stand-in for the Weibo SDK 4.x (not served): result of a Weibo share.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
