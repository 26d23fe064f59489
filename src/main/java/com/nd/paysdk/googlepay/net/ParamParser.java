package com.nd.paysdk.googlepay.net;

import android.text.TextUtils;

public final class ParamParser {
    /**
     * Returns the text after name= up to the next &, e.g. key b in "a=1&b=2" gives "2". Returns ""
     * if the key is absent.
     */
    public static String extractParam(String name, String params) {
        if (TextUtils.isEmpty(params)) {
            return "";
        }
        String key = name + "=";
        int start = params.indexOf(key);
        while (start > 0 && params.charAt(start - 1) != '&' && params.charAt(start - 1) != '?') {
            start = params.indexOf(key, start + 1);
        }
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = params.indexOf('&', start);
        return end < 0 ? params.substring(start) : params.substring(start, end);
    }
}
