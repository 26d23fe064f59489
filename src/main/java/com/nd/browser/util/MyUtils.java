package com.nd.browser.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * App and device facts that the browser hands to its pages.
 */
public class MyUtils {
    private static final String TAG = "MyUtils";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "getVersionName:" + e.getMessage());
            return "";
        }
    }

    /**
     * The type of the connected network, a ConnectivityManager.TYPE_* value (0 mobile, 1 Wi-Fi),
     * or -1 when none is connected.
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
