package com.nd.analytics.common.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
