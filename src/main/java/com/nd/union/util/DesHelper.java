package com.nd.union.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 3DES encryption of the union server's "info" forms. The keys are shared with the server.
 */
public class DesHelper {
    public static final byte[] des_key = "v4xXHvi0Rw4grpuhmuLQH8fA".getBytes();
    /**
     * The key of the debug (inner) server.
     */
    private static final String debug_des_key = "ff4iyZvrS7sBo3eIaPRSSYF3";
    /**
     * Appended to the text of the device-token upload's MD5 sign.
     */
    public static final byte[] sign_key = "665ng15O2pkBcPNM".getBytes();

    public static String getDesKey(boolean debug) {
        return debug ? debug_des_key : new String(des_key);
    }

    /**
     * 3DES (ECB, PKCS5 padding) of the UTF-8 text under a 24-character key, as Base64.
     */
    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
