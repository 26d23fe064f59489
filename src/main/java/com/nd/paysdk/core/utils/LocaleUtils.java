/*
 * Keeps an SDK-wide locale override and resolves string resources through it. setLanguage replaces
 * the override only when both language and country are non-empty, so an incomplete request keeps
 * the previous one. getLocalizedString reads from a copy of the context's configuration set to
 * that locale, falling back to the context's own strings while no override is set.
 */
package com.nd.paysdk.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public final class LocaleUtils {
    private static Locale locale;

    public static void setLanguage(String language, String country) {
        Log.d("ndpaysdk", "setLanguage->language=" + language + ",country=" + country);
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            locale = new Locale(language, country);
        }

    }

    public static String getLocalizedString(Context context, int resId) {
        if (locale != null) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            Context configContext = context.createConfigurationContext(config);
            return configContext.getResources().getString(resId);
        } else {
            return context.getString(resId);
        }
    }
}
