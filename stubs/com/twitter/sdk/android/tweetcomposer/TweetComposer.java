// Stand-in for Twitter Kit's tweet composer (not served). Composing is not rebuilt: show() hands
// the tweet to the Twitter app (ACTION_SEND to com.twitter.android) when it is on the phone, else
// opens the web intent page https://twitter.com/intent/tweet with the text and url.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context mContext;
        private String mText;
        private URL mUrl;
        private Uri mImageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            mContext = context;
        }

        /**
         * A null value or a second call here just replaces the text, and url and image below do
         * the same; Twitter Kit's builder instead throws IllegalArgumentException for null and
         * IllegalStateException when the value is already set.
         */
        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            String text = mText == null ? "" : mText;
            String fullText = mUrl == null ? text : (text.isEmpty() ? mUrl.toString() : text + " " + mUrl);
            if (isTwitterInstalled()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(TWITTER_PACKAGE);
                intent.putExtra(Intent.EXTRA_TEXT, fullText);
                if (mImageUri != null) {
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                } else {
                    intent.setType("text/plain");
                }
                return intent;
            }
            Uri.Builder web = Uri.parse("https://twitter.com/intent/tweet").buildUpon().appendQueryParameter("text", text);
            if (mUrl != null) {
                web.appendQueryParameter("url", mUrl.toString());
            }
            return new Intent(Intent.ACTION_VIEW, web.build());
        }

        public void show() {
            Intent intent = createIntent();
            if (!(mContext instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }

        private boolean isTwitterInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
