package com.nd.analytics.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file and key. A read may ask for the multi-process mode, so that it
 * sees what another process of the app wrote.
 */
public class SPSecuredUtils {

    public static boolean getBoolean(Context context, String file, String key, boolean defValue, boolean multiProcess) {
        return getPreferences(context, file, multiProcess).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        getPreferences(context, file, false).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue, boolean multiProcess) {
        return getPreferences(context, file, multiProcess).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        getPreferences(context, file, false).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context, String file, boolean multiProcess) {
        return context.getSharedPreferences(file, multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }
}
