/*
 * Forwards to android.util.Log at info, warning and error level; String.valueOf first turns a null
 * message into the text null.
 */
package com.melsatra.insta360.arutils.utils;

import android.util.Log;

/**
 * Logging of the media core, through android.util.Log.
 */
public class Insta360Log {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
