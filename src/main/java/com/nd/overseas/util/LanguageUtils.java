package com.nd.overseas.util;

import android.content.Context;

/**
 * Text of the SDK's string resources, formatted with the arguments given.
 */
public class LanguageUtils {

    public static String getString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }
}
