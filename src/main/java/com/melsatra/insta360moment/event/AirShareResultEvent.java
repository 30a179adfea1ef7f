package com.melsatra.insta360moment.event;

import com.melsatra.insta360moment.model.share.ShareUtils;

/**
 * Outcome of handing a work to a share target: error code 0 with how it was shared, -12005 when
 * the user cancelled, other codes on failure (the share result then stays null).
 */
public class AirShareResultEvent extends BaseShareEvent {

    private ShareUtils.ShareResult mShareResult;
    private String mPostId;

    public AirShareResultEvent(int event) {
        super(event);
    }

    public ShareUtils.ShareResult getShareResult() {
        return mShareResult;
    }

    public void setShareResult(ShareUtils.ShareResult shareResult) {
        mShareResult = shareResult;
    }

    /**
     * The community post the share created (COMMUNITY_POST), else null.
     */
    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }
}
