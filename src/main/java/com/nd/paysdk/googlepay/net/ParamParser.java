package com.nd.paysdk.googlepay.net;

import android.text.TextUtils;

public final class ParamParser {
    /**
     * Returns the text after str= up to the next &, e.g. key b in "a=1&b=2" gives "2". Returns ""
     * if the key is absent.
     */
    public static String extractParam(String str, String str2) {
        String str3 = "";
        if (TextUtils.isEmpty(str2)) {
            return str3;
        }
        String key = str + "=";
        int start = str2.indexOf(key);
        while (start > 0 && str2.charAt(start - 1) != '&' && str2.charAt(start - 1) != '?') {
            start = str2.indexOf(key, start + 1);
        }
        if (start < 0) {
            return str3;
        }
        start += key.length();
        int end = str2.indexOf('&', start);
        return end < 0 ? str2.substring(start) : str2.substring(start, end);
    }
}
