package com.nd.analytics.common.utils.crypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16-character key. The result is hex, so it travels in a form
 * body as it is.
 */
public class AesUtil {

    public static String encryptText(String key, String text) throws Exception {
        return encryptBytes(key, text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encryptBytes(String key, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return DigestUtil.hex(cipher.doFinal(bytes));
    }
}
