/*
 * String helpers: Base64 conversion through UTF-8, a byte-to-char copy, key=value extraction, a
 * sorted parameter string that leaves out chosen keys, and integer-to-IP formatting.
 */
package com.game.ndsupersdk;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static String Base64Decode(String input) {
        // Null or empty input yields an empty string, in both directions.
        if (TextUtils.isEmpty(input))
            return "";

        return new String(Base64.decode(input, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    public static String Base64Encode(String input) {
        if (TextUtils.isEmpty(input))
            return "";

        // Base64.DEFAULT wraps long output and appends a newline, so the encoded text ends with a
        // line break.
        return Base64.encodeToString(input.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }

    public static String fromByteArray(byte[] bytes) {
        return new String(asCharArray(bytes));
    }
    public static char[] asCharArray(byte[] from) {
        int len = from.length;
        char[] to = new char[len];
        for (int i = 0; i != len; i++) {
            // Each byte is read as unsigned 0..255 and becomes the char with that code, so byte -1
            // (0xFF) becomes U+00FF rather than a negative value.
            to[i] = (char) (from[i] & 0xFF);
        }
        return to;
    }

    public static String match(String source, String key) {
        // The key is read as a regex and the value must be word characters; for source
        // "a=1&uid=abc_9" and key "uid", "abc_9" is returned. No match gives an empty string.
        Pattern pattern = Pattern.compile(key + "=(\\w+)");
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            return matcher.group().replace(key + "=", "");
        }
        return "";
    }


    public static String getSignParam(Map<String, ?> toSignParams, boolean isJoinKey) {
        return getSignParam(toSignParams, isJoinKey, "sign");
    }

    public static String getSignParam(Map<String, ?> map, boolean isJoinKey, String... keys) {
        StringBuilder stringBuilder = new StringBuilder();
        if (map == null || map.isEmpty())
            return stringBuilder.toString();

        // Keys are sorted so output does not depend on map order; ignored keys match
        // case-insensitively and null values are skipped. {b=2, a=1, sign=x} gives "a=1&b=2" with
        // isJoinKey, "12" without.
        List<String> keyList = new ArrayList(map.keySet());
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            keys = keys == null ? new String[0] : keys;
            boolean isInIgnore = false;
            for (String ingore : keys) {
                if (equalsIgnoreCase(ingore, key)) {
                    isInIgnore = true;
                    break;
                }
            }
            if (isInIgnore)
                continue;
            Object value = map.get(key);
            if (value == null) {
                continue;
            }
            if (isJoinKey) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(key).append("=").append(value);
            } else {
                stringBuilder.append(value);
            }
        }
        return stringBuilder.toString();
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /**
     * int转化成ip
     */
    public static String intToIp(int i) {
        // The lowest byte is printed first, so 0x0101A8C0 gives 192.168.1.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }
}
