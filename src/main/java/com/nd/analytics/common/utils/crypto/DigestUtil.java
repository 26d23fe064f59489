/*
 * Computes MD5 digests of text as lower-case hex, and holds the shared hex encoder that AesUtil
 * also uses for its ciphertext.
 */
package com.nd.analytics.common.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /**
     * MD5 of the UTF-8 text, as lower-case hex. Request checksums use it.
     */
    public static String digest(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; it is rethrown
            // unchecked so that callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // %02x keeps leading zeros, so each byte gives exactly two characters: 0x0a becomes
            // "0a" and the byte -1 becomes "ff".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
