package com.melsatra.insta360moment.model.share;

/**
 * A community post shared as a WeChat mini program card.
 */
public class ShareMiniProgramParams {
    public String mPostId;
    public String mTitle;
    public String mDes;
    public String mThumbnailUrl;
}
