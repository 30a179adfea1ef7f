/*
 * Share target that supports links and non-panoramic media, building link shares with the
 * TweetComposer builder. With a thumbnail, shareAsLink first runs a media scan so the composer can
 * attach the thumbnail's content Uri. Without one, it builds the composer straight away. In both
 * paths the text comes from getWebsiteShareTitle and the URL from mUrl. The SHARE_LINK result
 * event is posted synchronously after that work starts, so in the thumbnail path it goes out
 * before the scan callback shows the composer.
 */
package com.melsatra.insta360moment.model.share.target;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirShareResultEvent;
import com.melsatra.insta360moment.model.share.ShareParamsLink;
import com.melsatra.insta360moment.model.share.ShareUtils;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Twitter extends ShareTarget {

    public ShareTarget_Twitter() {
        super("twitter", R.string.twitter_title, R.drawable.twitter, "com.twitter.android", INSTALL_TIP.TWITTER, 2);
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // The resource check and the auto-share check both accept any non-panoramic source and
        // reject panoramas, whatever the value of isPhoto.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(final int requestCode, final ShareParamsLink shareParamsLink) {
        if (shareParamsLink.mThumbnailPath != null) {
            // scanFile runs asynchronously, and the composer is built inside onScanCompleted,
            // which receives the content Uri for the scanned thumbnail or null.
            MediaScannerConnection.scanFile(shareParamsLink.mActivity, new String[] {shareParamsLink.mThumbnailPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    final TweetComposer.Builder builder = new TweetComposer.Builder(shareParamsLink.mActivity);
                    builder.text(getWebsiteShareTitle(shareParamsLink));
                    // A null Uri leaves the tweet without an image instead of aborting the share.
                    if (uri != null) {
                        builder.image(uri);
                    }
                    try {
                        // A malformed mUrl is only printed; the composer still opens with the text
                        // but without a URL.
                        builder.url(new URL(shareParamsLink.mUrl));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    builder.show();
                }
            });
        } else {
            final TweetComposer.Builder builder = new TweetComposer.Builder(shareParamsLink.mActivity);
            builder.text(getWebsiteShareTitle(shareParamsLink));
            try {
                builder.url(new URL(shareParamsLink.mUrl));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            builder.show();
        }
        // Reached right after either branch starts, with error code 0, whether or not the user
        // actually sends the tweet.
        AirShareResultEvent event = new AirShareResultEvent(requestCode);
        event.setErrorCode(0);
        event.setShareResult(ShareUtils.ShareResult.SHARE_LINK);
        EventBus.getDefault().post(event);
    }
}
