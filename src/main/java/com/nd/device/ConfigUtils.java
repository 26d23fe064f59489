/*
 * Reads one meta-data entry of the app's own manifest as text. A missing entry and any failure
 * along the way both give null.
 */
package com.nd.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtils {
    /**
     * A string meta-data value of the application, or null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                // Values that are not strings come back through toString: an integer 5 is returned
                // as "5".
                return value == null ? null : value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
