package com.nd.device.sp;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored AES-encrypted (Base64), under a key made from the
 * package name.
 */
public class SPSecuredUtils {
    /**
     * secured says whether the stored value is encrypted; defValue comes back when the key is
     * absent or the value cannot be decrypted.
     */
    public static String getString(Context context, String spName, String key, String defValue, boolean secured) {
        String value = context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
        if (value == null || !secured) {
            return value == null ? defValue : value;
        }
        try {
            return new String(cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static void putString(Context context, String spName, String key, String value) {
        try {
            String secured = Base64.encodeToString(cipher(context, Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
            context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, secured).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Cipher cipher(Context context, int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
