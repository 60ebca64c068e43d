/*
 * Thin wrappers over android.util.Log: d and debug both log at debug level under the given tag,
 * while e always uses TAG.
 */
package com.norrinix;

import android.util.Log;

public class Logger {
    public static final String TAG = "Reaper";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
