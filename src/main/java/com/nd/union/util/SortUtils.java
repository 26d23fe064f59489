package com.nd.union.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SortUtils {
    /**
     * key=value pairs in ascending ASCII order of the keys, joined with &; empty values are left
     * out. With isOrder, nested objects are written with their keys in the same order too, so the
     * text does not depend on the order in which a JSON parser kept them.
     */
    public static String getParamsAsciiAsc(JSONObject params, boolean isOrder) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            Object value = params.opt(key);
            String text = isOrder && value instanceof JSONObject ? sorted((JSONObject) value) : String.valueOf(value);
            if (value == null || value == JSONObject.NULL || text.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(text);
        }
        return builder.toString();
    }

    private static String sorted(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder("{");
        for (String key : keys) {
            Object value = object.opt(key);
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append(JSONObject.quote(key)).append(":")
                    .append(value instanceof JSONObject ? sorted((JSONObject) value)
                            : value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value));
        }
        return builder.append("}").toString();
    }
}
