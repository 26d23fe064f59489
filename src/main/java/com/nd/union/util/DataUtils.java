package com.nd.union.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

public class DataUtils {
    /**
     * A form body: key=value pairs joined with &, values URL-encoded as UTF-8, null values as "".
     */
    public static String parseRequestForm(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    public static String parseResponse(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /**
     * The whole stream; the stream is closed.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
