/*
 * Logs under one tag; String.valueOf turns a null message into the text "null".
 */
package com.nd.union.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "UnionSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
