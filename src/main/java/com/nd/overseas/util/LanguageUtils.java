package com.nd.overseas.util;

import android.content.Context;

/**
 * Text of the SDK's string resources, formatted with the arguments given, if any.
 */
public class LanguageUtils {

    public static String getString(Context context, int resId, Object... args) {
        // Without arguments the text stays as it is, so that a caller may format it later.
        return args.length == 0 ? context.getResources().getString(resId) : context.getResources().getString(resId, args);
    }
}
