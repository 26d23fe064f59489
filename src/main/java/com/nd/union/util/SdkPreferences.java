/*
 * Wraps one private SharedPreferences file. The user is stored as the text of userInfo.toString()
 * and read back as that raw string. apply saves in memory at once and writes to disk later.
 */
package com.nd.union.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.union.model.UnionUserInfo;

/**
 * The SDK's stored state: the last union user (as its JSON) and the debug flag.
 */
public class SdkPreferences {
    private static final String NAME = "nd_union_sdk";
    private static final String KEY_USER_INFO = "union_user_info";
    private static final String KEY_DEBUG = "debug";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getUnionUserInfo(Context context) {
        // Gives "" when no user is stored, so callers should test for emptiness, not null.
        return prefs(context).getString(KEY_USER_INFO, "");
    }

    /**
     * null removes the stored user.
     */
    public static void setUnionUserInfo(Context context, UnionUserInfo userInfo) {
        if (userInfo == null) {
            prefs(context).edit().remove(KEY_USER_INFO).apply();
        } else {
            // The text from toString is what getUnionUserInfo later returns unchanged.
            prefs(context).edit().putString(KEY_USER_INFO, userInfo.toString()).apply();
        }
    }

    public static void setDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean(KEY_DEBUG, debug).apply();
    }
}
