/*
 * A lazily created singleton builds one instance of each share target in a fixed list and also
 * keeps the community target in its own field; the target the user picks is stored apart and stays
 * null until setShareTarget is called.
 */
package com.melsatra.insta360moment.model.manager;

import com.melsatra.insta360moment.model.share.target.ShareTarget;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Community;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Local;
import com.melsatra.insta360moment.model.share.target.ShareTarget_SnapChat;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Twitter;
import com.melsatra.insta360moment.model.share.target.ShareTarget_VeeR;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Wechat;
import com.melsatra.insta360moment.model.share.target.ShareTarget_Weibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the share targets the app offers (one instance each, in popup order) and the target the
 * user picked, which the share screen reads when it starts.
 */
public class AirShareManager {

    private static AirShareManager sInstance;

    private final List<ShareTarget> mShareTargets = new ArrayList<>();
    /**
     * The same object as the community entry in mShareTargets, so identity checks against a picked
     * target work.
     */
    private final ShareTarget mCommunityShareTarget;
    private ShareTarget mShareTarget;

    private AirShareManager() {
        mCommunityShareTarget = new ShareTarget_Community();
        mShareTargets.add(new ShareTarget_Wechat());
        mShareTargets.add(new ShareTarget_Weibo());
        mShareTargets.add(new ShareTarget_Twitter());
        mShareTargets.add(new ShareTarget_SnapChat());
        mShareTargets.add(new ShareTarget_VeeR());
        // Position in this list sets the order getShareTargets returns.
        mShareTargets.add(mCommunityShareTarget);
        mShareTargets.add(new ShareTarget_Local());
    }

    /**
     * Synchronized so two first calls at once cannot build two managers with separate target
     * instances.
     */
    public static synchronized AirShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirShareManager();
        }
        return sInstance;
    }

    public List<ShareTarget> getShareTargets() {
        // A read-only view: adding or removing through it throws UnsupportedOperationException.
        return Collections.unmodifiableList(mShareTargets);
    }

    public ShareTarget getCommunityShareTarget() {
        return mCommunityShareTarget;
    }

    public ShareTarget getShareTarget() {
        return mShareTarget;
    }

    public void setShareTarget(ShareTarget shareTarget) {
        mShareTarget = shareTarget;
    }
}
