/*
 * Holds two process-wide flags parsed from a JSON config; each flag counts as on only when its key
 * holds the string "1". The flags are static, so parseConfig on the singleton sets them for every
 * caller.
 */
package com.nd.union.config;

import org.json.JSONObject;

public class AppConfig {
    private static volatile AppConfig instance;

    private static String orderV3 = "";
    private static String v3 = "";

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public static boolean isOrderV3() {
        return "1".equals(orderV3);
    }

    public static boolean isV3() {
        return "1".equals(v3);
    }

    public void parseConfig(String json) {
        try {
            // If json does not parse, both flags keep their previous values.
            JSONObject json_data = new JSONObject(json);

            orderV3 = json_data.optString("orderV3", "");
            v3 = json_data.optString("v3", "");
        } catch (Exception e) {

        }
    }
}
