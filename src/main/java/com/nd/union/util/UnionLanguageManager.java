package com.nd.union.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the SDK shows, set by the game through SET_LANGUAGE; the system's until then.
 */
public class UnionLanguageManager {
    private static final UnionLanguageManager instance = new UnionLanguageManager();
    private Locale ndLanguage;

    public static UnionLanguageManager getInstance() {
        return instance;
    }

    public Locale getNdLanguage(Context context) {
        return ndLanguage != null ? ndLanguage : ExtraActionManager.getSysLocale();
    }

    public void setNdLanguage(Locale locale) {
        ndLanguage = locale;
    }

    /**
     * Puts the SDK language into the context's resources, so its strings follow it.
     */
    public void updateLanguage(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getNdLanguage(context));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
