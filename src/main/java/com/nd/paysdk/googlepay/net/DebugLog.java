/*
 * Controls debug output to logcat. init decides once whether log writes anything, and log then
 * prints each message under one fixed tag, with the caller's tag as a prefix. Until init turns it
 * on, log prints nothing.
 */
package com.nd.paysdk.googlepay.net;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class DebugLog {
    private static boolean debugEnabled = false;
    private static String logTag = "HW_NdPaySDK";
    private static Context appContext;

    // Logging is turned on only when the nd-os/debug folder exists on external storage.
    public static void init(Context context) {
        appContext = context;
        // Below API level 23, or without the read permission, the check is skipped and logging
        // stays off.
        if (Build.VERSION.SDK_INT >= 23 && appContext.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0) {
            try {
                debugEnabled = new File(getDebugDir()).exists();
            } catch (Exception e) {
                debugEnabled = false;
            }
        }
    }

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            // For example, log("Request", "x") prints "Request:x" under the HW_NdPaySDK tag.
            Log.d(logTag, tag + ":" + msg);
        }
    }

    private static String getDebugDir() {
        try {
            return Environment.getExternalStorageDirectory() + File.separator + "nd-os" + File.separator + "debug";
        } catch (Exception e) {
            return "";
        }
    }
}
