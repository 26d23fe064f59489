package com.nd.overseas.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The language the SDK shows, and what it keeps across starts: the language the game asked for,
 * the login platforms the server last listed, and whether the storage-permission reminder is
 * still to be shown.
 */
public class LocaleUtils {

    private static final String PREFS = "nd_overseas_locale";
    private static final String KEY_CACHED = "cached";
    private static final String KEY_PLATFORMS = "platforms";
    private static final String KEY_PERMISSION_REMINDER = "permission_reminder";

    /**
     * The app's current locale as a language tag, such as "zh-TW".
     */
    public static String getLocaleTag(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    public static String getLanguage(Context context) {
        return getLocaleTag(context);
    }

    public static String getCached(Context context) {
        return prefs(context).getString(KEY_CACHED, "");
    }

    public static void setCached(Context context, String value) {
        prefs(context).edit().putString(KEY_CACHED, value).apply();
    }

    public static void setCachedPlatforms(Context context, String value) {
        prefs(context).edit().putString(KEY_PLATFORMS, value).apply();
    }

    public static boolean isShowPermissionReminder(Context context) {
        return prefs(context).getBoolean(KEY_PERMISSION_REMINDER, true);
    }

    public static void setShowPermissionReminder(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_PERMISSION_REMINDER, show).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
