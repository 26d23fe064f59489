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
        String[] split = str2.split(str + "=");
        if (split.length <= 1) {
            return str3;
        }
        split = split[1].split("&");
        return split.length > 0 ? split[0] : str3;
    }
}
