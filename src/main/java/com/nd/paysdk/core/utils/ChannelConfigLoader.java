/*
 * Reads two raw resources of the host app into maps for PayManager. The first is an encrypted JSON
 * array of ChannelConfig objects keyed by component; the second is a plain JSON array mapping
 * channel ids to component names. Both loaders read the whole stream into memory and close it in
 * finally. On any failure they return the map filled so far, usually empty, rather than throwing.
 * The config is decrypted with Triple DES under a key combined from two build-time key parts.
 */
package com.nd.paysdk.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nd.paysdk.core.pay.ChannelConfig;
import com.nd.paysdk.log.Logger;
import com.nd.paysdk.outer.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChannelConfigLoader {
    /**
     * Returns null on any key or cipher failure; loadChannelConfigs treats null as a failed load.
     */
    private static byte[] decryptDes(byte[] content, byte[][] key) {
        try {
            // The 3DES key is the XOR of the two key parts
            byte[] tripleDesKey = new byte[24];

            // Both key parts must hold at least 24 bytes; a shorter one throws inside the try, and
            // the method returns null.
            for(int i = 0; i < 24; ++i) {
                tripleDesKey[i] = (byte)(key[0][i] ^ key[1][i]);
            }

            SecretKeySpec secretKey = new SecretKeySpec(tripleDesKey, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            // Mode 2 is Cipher.DECRYPT_MODE. The bare "DESede" name leaves mode and padding to the
            // provider's defaults.
            cipher.init(2, secretKey);
            byte[] res = cipher.doFinal(content);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, ChannelConfig> loadChannelConfigs(Context context) {
        Map<String, ChannelConfig> channelConfigs = new HashMap();
        InputStream inputStream = null;

        try {
            Resources res = context.getResources();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 when the resource is missing. openRawResource then throws,
            // and the empty map is returned.
            inputStream = res.openRawResource(res.getIdentifier("pay_channel_config", "raw", packageName));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];

            while(true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    // The whole file is decrypted at once after the last read. The key parts are
                    // the outer module's BuildConfig key and this module's, in that order.
                    byte[] decodedStream = decryptDes(outputStream.toByteArray(), new byte[][]{BuildConfig.DES_KEY, com.nd.paysdk.core.BuildConfig.DES_KEY});
                    if (decodedStream == null) {
                        Logger.e("init channel config failed");
                        return channelConfigs;
                    }

                    // Decoded with the platform default charset, which on Android is UTF-8.
                    JSONArray arr = new JSONArray(new String(decodedStream));
                    int count = arr.length();
                    Gson gson = new Gson();

                    for(int i = 0; i < count; ++i) {
                        String json = arr.getString(i);
                        ChannelConfig channelConfig = (ChannelConfig)gson.fromJson(json, ChannelConfig.class);
                        // Keyed by component, so a later entry with the same component replaces an
                        // earlier one. A malformed entry throws, and the configs parsed so far are
                        // returned.
                        channelConfigs.put(channelConfig.getComponent(), channelConfig);
                    }

                    return channelConfigs;
                }

                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Logger.e(e, "init channel config failed");
            return channelConfigs;
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static Map<String, String> loadChannelComponents(Context context) {
        Map<String, String> channelComponents = new HashMap();
        InputStream inputStream = null;

        try {
            Resources res = context.getResources();
            String packageName = context.getPackageName();
            inputStream = res.openRawResource(res.getIdentifier("raw/pay_channels", "raw", packageName));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];

            int length;
            while((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            JSONArray array = new JSONArray(outputStream.toString());
            int count = array.length();

            for(int i = 0; i < count; ++i) {
                JSONObject json = array.getJSONObject(i);
                // Missing keys default to empty strings. An entry without a channel adds nothing,
                // because "".split gives one empty piece that is skipped. An entry without a
                // component maps its channels to an empty name, which getPaymentByChannel treats
                // as unsupported.
                String channels = json.optString("channel", "");
                String component = json.optString("component", "");
                // One entry may list several channels separated by ';'
                String[] channelArr = channels.split(";");

                // For example, "a;b;;c" maps a, b and c to the component and skips the empty
                // piece. A channel listed again in a later entry overrides the earlier mapping.
                for(String channel : channelArr) {
                    if (!TextUtils.isEmpty(channel)) {
                        channelComponents.put(channel, component);
                    }
                }
            }

            return channelComponents;
        } catch (Exception e) {
            e.printStackTrace();
            return channelComponents;
        } finally {
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (Exception ignored) {
        }
    }
}
