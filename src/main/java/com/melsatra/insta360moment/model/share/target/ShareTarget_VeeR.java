/*
 * Share target that is offered only for panoramic video, the opposite of the flat-media targets.
 * shareAsResources passes the original file's path to VeeRShareLib as Mono with the arguments 100
 * and 100. It then posts a SHARE_RESOURCE result with error code 0 straight away.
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
import com.velotech.sdk.share.VeeRShareLib;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_VeeR extends ShareTarget {

    public ShareTarget_VeeR() {
        super("veer", R.string.veer_title, R.drawable.share_ic_veer, "com.velotech.veer", null, 17);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // True only when isPano is true and isPhoto is false; a panoramic photo and every flat
        // source are rejected.
        return !isPhoto && isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPhoto && isPano;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        VeeRShareLib.shareToVeeR(activity, shareItem.mTargetPath, null, VeeRShareLib.StereoType.Mono, 100, 100);
        // The result event does not wait on any callback from VeeRShareLib; it follows the call
        // directly.
        AirShareResultEvent event = new AirShareResultEvent(eventId);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_RESOURCE);
        EventBus.getDefault().post(event);
    }
}
