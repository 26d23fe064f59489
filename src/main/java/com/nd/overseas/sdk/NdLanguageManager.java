/*
 * Turns the device's current locale into one of NdLanguage's byte codes for the SDK, falling back
 * to English's code when the language is not one of those listed.
 */
package com.nd.overseas.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.util.LocaleUtils;

import java.util.Locale;

public class NdLanguageManager {

    /**
     * Reads the tag from LocaleUtils, resolves it through SdkContext, then switches on the
     * language subtag alone; the region matters only for Chinese. Example: zh-HK gives ZH_TW's 9,
     * zh-SG gives ZH_CN's 1, pt-PT gives PT_BR's 17, and ko keeps EN's 0.
     */
    public static byte getLanguage(Context context) {
        String localeTag = LocaleUtils.getLocaleTag(context);

        Locale locale = SdkContext.getInstance().getLocale(localeTag, true);
        String language = locale.getLanguage();
        String country = locale.getCountry();

        Log.d("sdk", "lan=" + localeTag + ",language=" + language + ",region=" + country);

        // This default stands whenever no case below matches.
        byte languageCode = NdLanguage.EN.getCode();

        switch (language) {
            case "zh":
                languageCode = TextUtils.equals("TW", country) || TextUtils.equals("HK", country) || TextUtils.equals("MO", country)
                        ? NdLanguage.ZH_TW.getCode()
                        : NdLanguage.ZH_CN.getCode();
                break;

            case "ja":
                languageCode = NdLanguage.JA.getCode();
                break;

            case "ur":
                languageCode = NdLanguage.UR.getCode();
                break;

            case "ar":
                languageCode = NdLanguage.AR.getCode();
                break;

            case "vi":
                languageCode = NdLanguage.VI.getCode();
                break;

            // Both tl and fil map to FIL, and both in and id map to IN, so either spelling of the
            // language is matched.
            case "tl":
            case "fil":
                languageCode = NdLanguage.FIL.getCode();
                break;

            case "th":
                languageCode = NdLanguage.TH.getCode();
                break;

            case "ru":
                languageCode = NdLanguage.RU.getCode();
                break;

            case "pt":
                languageCode = NdLanguage.PT_BR.getCode();
                break;

            case "in":
            case "id":
                languageCode = NdLanguage.IN.getCode();
                break;
        }

        return languageCode;
    }
}
