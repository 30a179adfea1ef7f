package com.melsatra.insta360moment.model.application;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide, written by hand because the Glide annotation processor is not run on this
 * project. Requests made through it behave as those of Glide.with.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
