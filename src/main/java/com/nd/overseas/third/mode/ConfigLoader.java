package com.nd.overseas.third.mode;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the third-party settings from the asset nd_third_config.json:
 * {"login":[{"platform":1,"className":"...","appId":"..."}],"share":[{"share":1,"className":"..."}],
 * "extra":[{"className":"..."}]}.
 */
public class ConfigLoader {

    static final String CONFIG_FILE = "nd_third_config.json";

    /**
     * Null when the asset is missing or unreadable.
     */
    public static ManagerConfig load(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            return new Gson().fromJson(reader, ManagerConfig.class);
        } catch (Exception e) {
            Log.e("ConfigLoader", "no third config: " + e.getMessage());
            return null;
        }
    }
}
