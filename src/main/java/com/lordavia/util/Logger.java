package com.lordavia.util;

import android.util.Log;

/**
 * Writes debug and error lines to the Android log under the given tag.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
