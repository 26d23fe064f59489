/*
 * Obscures strings with two rounds of repeating-key XOR and then encodes the bytes. It also builds
 * salted strings by appending stored bytes to content. encrypt relies on digestHex to turn each
 * key into a hex string whose characters form the repeating key, and on xorWithKey for the second
 * pass.
 */
package com.nd.overseas.util.serect;

import com.nd.overseas.internal.ModuleInit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecretCodec {

    private static String keySuffix = "";
    private static byte[] keyBytes = {};

    public static String encrypt(String src) {
        if (src == null || src.isEmpty())
            return "";

        // Options being null counts as the non-debug case.
        String debugKey = ModuleInit.getInstance().getOptions() != null && ModuleInit.getInstance().getOptions().isDebug() ?
                "" : "";

        String key = digestHex("");
        int index = 0;
        byte[] sourceBytes = src.getBytes();
        // Each source byte yields a pair: the key character, then that character XORed with the
        // source byte. The output is therefore twice the input length; for example, 3 bytes become
        // 6.
        byte[] sourceResultBytes = new byte[sourceBytes.length * 2];
        for (int i = 0; i < sourceBytes.length; i++) {
            // Wraps the key position so that a key shorter than the input repeats from its start.
            if (index == key.length())
                index = 0;

            sourceResultBytes[i * 2] = (byte) key.charAt(index);
            sourceResultBytes[i * 2 + 1] = (byte) (sourceResultBytes[i * 2] ^ sourceBytes[i]);

            index++;
        }
        // The second pass XORs every byte of the pair buffer, key characters included, with the
        // digest of debugKey.
        byte[] finalResultBytes = xorWithKey(sourceResultBytes, debugKey);
        return BytesCodec.encode(finalResultBytes);
    }

    /**
     * Hashes the text's default-charset bytes and renders each digest byte through the format
     * string; an unknown algorithm surfaces as an unchecked RuntimeException.
     */
    private static String digestHex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] digestBytes = digest.digest(text.getBytes());
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : digestBytes) {
                hexBuilder.append(String.format("", b));
            }
            return hexBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // message + salt + postfix
    public static String encryptSalted(String content) {
        byte[] contentBytes = content.getBytes();
        byte[] appKeyBytes = keySuffix.getBytes();

        // Layout is content bytes, then keyBytes, then keySuffix bytes; a null content throws
        // NullPointerException.
        byte[] data = new byte[contentBytes.length + keyBytes.length + appKeyBytes.length];
        System.arraycopy(contentBytes, 0, data, 0, contentBytes.length);
        System.arraycopy(keyBytes, 0, data, contentBytes.length, keyBytes.length);
        System.arraycopy(appKeyBytes, 0, data, contentBytes.length + keyBytes.length, appKeyBytes.length);

        return ByteEncoder.encode(data);
    }

    private static byte[] xorWithKey(byte[] source, String key) {
        key = digestHex(key);
        int index = 0;

        for (int i = 0; i < source.length; i++) {
            if (index == key.length())
                index = 0;

            // Modifies source in place and returns the same array.
            source[i] = (byte) (source[i] ^ key.charAt(index));

            index++;
        }
        return source;
    }
}
