package com.nd.overseas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.nd.overseas.internal.ModuleInit;

/**
 * SDK logging. Debug lines appear only when the SDK runs in debug mode or the given app is
 * debuggable; warnings always appear.
 */
public class LogDebug {

    private static final String TAG = "NdOverseas";

    public static void d(String tag, String msg, Context context) {
        boolean debug = ModuleInit.getInstance().getOptions() != null && ModuleInit.getInstance().getOptions().isDebug();
        if (!debug && context != null) {
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        if (debug) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void w(String tag, String msg, Context context) {
        Log.w(TAG, tag + " " + msg);
    }
}
