/*
 * Thin wrappers over android.util.Log for info, error, debug and verbose messages. They emit only
 * when ApiUrls.isDebug was true when this class initialized; otherwise each call does nothing.
 */
package com.zalnezo.albayan;

import android.util.Log;

import com.zalnezo.albayan.api.ApiUrls;

/**
 * Utility Class to log debug message.
 */
public class AppLogger {

    static final  boolean debugEnabled = ApiUrls.isDebug;

    public static void info(String TAG, String string) {
        if (debugEnabled) Log.i(TAG, string);
    }

    public static void error(String TAG, String string) {
        if (debugEnabled) Log.e(TAG, string);
    }

    public static void debug(String TAG, String string) {
        if (debugEnabled) Log.d(TAG, string);
    }

    public static void verbose(String TAG, String string) {
        if (debugEnabled) Log.v(TAG, string);
    }
}
