package com.nd.analytics.common.utils;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the analytics SDK. Debug and info lines show only in debug mode, which env 2 turns
 * on; warnings and errors always show.
 */
public class Logger2 {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void debug(Context context, String tag, String msg) {
        if (debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(Context context, String tag, String msg) {
        if (debugMode) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(Context context, String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(Context context, String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
