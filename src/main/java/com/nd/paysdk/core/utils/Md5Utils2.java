/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters. It returns an empty string if hashing fails.
 */
package com.nd.paysdk.core.utils;

import java.security.MessageDigest;

public final class Md5Utils2 {
    public static String md5(String source) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] resultBytes = messageDigest.digest(source.getBytes("UTF-8"));
            int max = resultBytes.length + 0;

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < max; i++) {
                // %02x formats a signed byte as its unsigned value, so 15 becomes 0f and -1
                // becomes ff, always two characters.
                String hex = String.format("%02x", resultBytes[i]);
                builder.append(hex);
            }

            return builder.toString().toLowerCase();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
