package com.lordavia.util;

import android.util.Log;

import com.lordavia.core.CoreApplication;

/**
 * Writes debug and error lines to the Android log under the given tag, while the app's log switch
 * (CoreApplication.setLogEnabled) is on.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        if (CoreApplication.isLogEnabled()) Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (CoreApplication.isLogEnabled()) Log.e(tag, String.valueOf(msg));
    }
}
