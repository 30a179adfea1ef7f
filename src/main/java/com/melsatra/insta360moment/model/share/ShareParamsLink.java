package com.melsatra.insta360moment.model.share;

import android.app.Activity;

/**
 * A web page to share: its address, an optional local thumbnail and its title in Chinese and in
 * the other languages.
 */
public class ShareParamsLink {
    public Activity mActivity;
    public String mUrl;
    public String mThumbnailPath;
    public String mTitle_cn;
    public String mTitle_en;
}
