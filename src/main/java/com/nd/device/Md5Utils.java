package com.nd.device;

import java.security.MessageDigest;

public class Md5Utils {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes, or "" when it cannot be computed.
     */
    public static String getMD5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
