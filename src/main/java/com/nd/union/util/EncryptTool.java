package com.nd.union.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers of the union requests. Text results are Base64 (returned as its bytes); the built-in
 * AES key is shared with the server.
 */
public class EncryptTool {
    private static final String AES_KEY = "Lxs7T1yIRg4KCMe1";

    /**
     * 3DES with DesHelper's key, as Base64.
     */
    public static byte[] DesEncrypt(String plain) throws Exception {
        return DesHelper.encrypt(plain, new String(DesHelper.des_key)).getBytes("UTF-8");
    }

    public static byte[] AesEncrypt(String plain) throws Exception {
        return Base64.encode(aes(Cipher.ENCRYPT_MODE, AES_KEY.getBytes("UTF-8")).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 AES text under the given key (16, 24 or 32 characters).
     */
    public static byte[] AesDecryptWithKey(String cipherText, String key) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key.getBytes("UTF-8")).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
    }

    /**
     * Decrypts raw 3DES (ECB, PKCS5 padding) bytes.
     */
    public static byte[] desDecrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }

    private static Cipher aes(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
