package com.sylalin.util;

/**
 * The app's debug log, written to android.util.Log at debug level under the tag "sspostd".
 */
public class Log {
    private static final String TAG = "sspostd";

    public static void debug(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
