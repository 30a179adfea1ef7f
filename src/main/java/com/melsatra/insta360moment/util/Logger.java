package com.melsatra.insta360moment.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. The tag is the simple name of the class the logger was made
 * for, so each class logs under its own name.
 */
public class Logger {

    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz == null ? "Logger" : clazz.getSimpleName());
    }

    public String getTag() {
        return mTag;
    }

    public void v(String msg) {
        Log.v(mTag, String.valueOf(msg));
    }

    public void d(String msg) {
        Log.d(mTag, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(mTag, String.valueOf(msg));
    }

    public void w(String msg) {
        Log.w(mTag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(mTag, String.valueOf(msg));
    }
}
