/*
 * Share target that offers only non-panoramic media and, when a file is shared, passes a
 * non-panorama JPEG to the inherited image share. Any other file is registered with the media
 * scanner, and the user is told to open the app. The two support checks decide whether the target
 * is offered; shareAsResources runs once it has been chosen.
 */
package com.melsatra.insta360moment.model.share.target;

import android.app.Activity;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_SnapChat extends ShareTarget {

    public ShareTarget_SnapChat() {
        super("snapchat", R.string.snapchat_title, R.drawable.snapchat_big, "com.snapchat.android", "", 14);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Any non-panoramic source is offered, photo or video; isPhoto is not consulted.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Auto-share is narrower than isSupportResource: it is true only for a non-panoramic
        // photo, so a flat video gets false here but true there.
        if (isPano) {
            return false;
        }
        return isPhoto;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // Both conditions are needed for the direct image share. A JPEG tagged PANORAMA360, or any
        // non-JPEG file such as a video, takes the else branch.
        if (SystemUtils.isJpeg(shareItem.mTargetPath) && shareType != ShareType.PANORAMA360) {
            shareImageAsResources(eventId, activity, shareItem.mTargetPath);
        } else {
            // The fallback only indexes the file and posts error code 0 with LOCAL_SHARE_OPEN_APP,
            // leaving the user to open the app and pick the file there.
            SystemUtils.mediaCenterScanFile(ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems).mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_SHARE_OPEN_APP);
            EventBus.getDefault().post(event);
        }
    }
}
