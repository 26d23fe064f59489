package com.nd.analytics.common.utils.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {

    /**
     * GZIP of the UTF-8 text, or null if it cannot be written.
     */
    public static byte[] compress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }
}
