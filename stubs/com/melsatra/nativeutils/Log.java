// Stand-in for the logging bridge of the native media libraries (com.melsatra.nativeutils.Log):
// it writes to android.util.Log.
package com.melsatra.nativeutils;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
