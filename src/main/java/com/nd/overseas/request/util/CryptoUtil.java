package com.nd.overseas.request.util;

import android.content.Context;

import com.nd.overseas.util.serect.ByteEncoder;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Keys of the account protocol: the request signature, and the DES key a token-login logout hands
 * the server.
 */
public class CryptoUtil {

    /** Shared with the account server, which checks every request's Sign with it. */
    static final String SIGN_KEY = "nd-overseas-sign-3f9a27c1";

    private static final String PREFS = "nd_overseas_crypto";
    private static final String KEY_DES = "des_key";

    /**
     * The signature of a request: the MD5 hex of its fields joined in order, then the sign key.
     */
    public static String sign(String... fields) {
        StringBuilder text = new StringBuilder();
        for (String field : fields) {
            text.append(field);
        }
        text.append(SIGN_KEY);
        return ByteEncoder.encode(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Makes a new 8-byte DES key, keeps it for this install and returns it as 16 hex digits.
     */
    public static String generateAndStoreKey(Context context) {
        byte[] key = new byte[8];
        new SecureRandom().nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02x", b));
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DES, hex.toString()).apply();
        return hex.toString();
    }
}
