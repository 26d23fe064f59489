package com.nd.union.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts request signs with the union server's RSA public key; the server holds the private key.
 */
public class RSAHelper {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8XJs8SasDJJv0wny9gVhcCL9MljiPAfcuRPJd2wZ/tlaL12dFaDxDV+sCOoQLkrSaHJcRwkjTMi1WCB6hTA/tMNTTaB0H/kGSGhkg/SuJnw6dgwjOSjha6tfn3sGcdvO8dbmFQbEUUHPA+FIEhxWPj4HkRWRnywBS7I/pzJwnfQIDAQAB";

    /**
     * RSA (PKCS1 padding) of the UTF-8 text, as Base64; "" when it fails.
     */
    public static String encipher(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
