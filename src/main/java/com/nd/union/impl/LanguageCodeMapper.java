/*
 * Maps a Locale to a one-byte language id using its language code, and splits Chinese by country.
 * Any language not listed yields 0, and so does an empty one.
 */
package com.nd.union.impl;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageCodeMapper {

    public static byte toNdLanguageId(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        switch (language) {
            case "fil":
            case "tl":
                return 8;
            case "zh":
                // Only the country codes TW, HK and MO give 9. Chinese with CN, or with an empty
                // country, falls through to 1.
                if (TextUtils.equals("TW", country) || TextUtils.equals("HK", country) || TextUtils.equals("MO", country)) {
                    return 9;
                } else {
                    return 1;
                }
            case "vi":
                return 10;
            case "in":
            case "id":
                return 18;
            case "ja":
                return 19;
            case "ar":
                return 12;
            case "ur":
                return 13;
            case "th":
                return 14;
            case "ru":
                return 15;
            case "pt":
                return 17;
        }
        return 0;
    }

}
