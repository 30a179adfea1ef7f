/*
 * Reports saving a work to the album. The base share() runs first and always passes its install
 * check, since there is no package name. shareAsResources then checks that the original item's
 * file exists, asks the media scanner to index it, and reports LOCAL_SAVE.
 */
package com.melsatra.insta360moment.model.share.target;

import android.app.Activity;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.share.ShareItem;
import com.melsatra.insta360moment.model.share.ShareParams;
import com.melsatra.insta360moment.model.share.ShareType;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.melsatra.insta360moment.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;

/**
 * Saves the work to the phone's album: the original item has already put the file into DCIM or
 * galleryProcessed, so the media scanner is told about it and LOCAL_SAVE is reported.
 */
public class ShareTarget_Local extends ShareTarget {

    public ShareTarget_Local() {
        // With a null package name, isInstalled is always true.
        super("local", R.string.local_title, R.drawable.share_ic_local, null, null, 0);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItem shareItem = ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);
        // A missing original item, or a path that is not a regular file, is reported as -9999 with
        // no share result.
        if (shareItem == null || !new File(shareItem.mTargetPath).isFile()) {
            sLogger.e("nothing to save: " + (shareItem == null ? null : shareItem.mTargetPath));
            postResult(eventId, -9999, null);
            return;
        }
        // Scanning the file lets gallery apps list the already-written file.
        SystemUtils.mediaCenterScanFile(shareItem.mTargetPath);
        postResult(eventId, 0, ShareUtils.ShareResult.LOCAL_SAVE);
    }
}
