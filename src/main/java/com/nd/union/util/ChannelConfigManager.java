/*
 * Loads ChannelConfig.json once into a cached JSONObject held by a lazily created singleton.
 * getJson throws on a missing or malformed file, while the opt readers catch that and use an empty
 * object, so each lookup falls back to its default.
 */
package com.nd.union.util;

import android.content.Context;

import com.nd.tool.share.utils.FileUtils;
import com.nd.union.model.UnionConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel settings from the asset ChannelConfig.json, once.
 */
public class ChannelConfigManager {
    private static ChannelConfigManager instance;
    private JSONObject json;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized ChannelConfigManager getInstance() {
        if (instance == null) {
            instance = new ChannelConfigManager();
        }
        return instance;
    }

    /**
     * Throws when the asset is missing or is not a JSON object.
     */
    public synchronized JSONObject getJson(Context context) throws JSONException {
        // A failed read leaves json null, so the next call reads the asset again.
        if (json == null) {
            String text = FileUtils.readAssets(context, UnionConstant.CHANNEL_CONFIG_FILE);
            if (text == null) {
                throw new JSONException(UnionConstant.CHANNEL_CONFIG_FILE + " not found");
            }
            json = new JSONObject(text);
        }
        return json;
    }

    private JSONObject optJson(Context context) {
        try {
            return getJson(context);
        } catch (JSONException e) {
            // With no usable config, every optString, optBoolean or optInt returns its default;
            // for example, optInt(context, "x", 5) gives 5.
            return new JSONObject();
        }
    }

    public boolean readDebug(Context context) {
        return optBoolean(context, "debug", false);
    }

    /**
     * The union app id ("uniAppId"; for the debug server "uniAppId_inner" when set). Empty means the
     * V1 API.
     */
    public String getUniAppId(Context context, boolean debug) {
        String uniAppId = optString(context, "uniAppId", "");
        // The inner id falls back to the normal one; with only uniAppId "a" set, both modes give
        // "a".
        return debug ? optString(context, "uniAppId_inner", uniAppId) : uniAppId;
    }

    public String optString(Context context, String key) {
        return optString(context, key, "");
    }

    public String optString(Context context, String key, String defaultValue) {
        return optJson(context).optString(key, defaultValue);
    }

    public boolean optBoolean(Context context, String key, boolean defaultValue) {
        return optJson(context).optBoolean(key, defaultValue);
    }

    public int optInt(Context context, String key, int defaultValue) {
        return optJson(context).optInt(key, defaultValue);
    }
}
