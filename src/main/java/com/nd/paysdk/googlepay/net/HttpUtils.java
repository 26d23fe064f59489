/*
 * Helpers for form POSTs. post hands a PostTask to a worker thread, and that task uses
 * encodeParams for the request body and readBytes for the reply.
 */
package com.nd.paysdk.googlepay.net;

import android.content.Context;

import com.nd.paysdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    static final String tag = "a";

    public static void post(final Context context, final String url, final Map<String, String> map, final HttpCallback httpCallback) {
        // Returns at once; the callback is invoked later from the thread that runs the PostTask.
        ThreadUtils.runOnSubThread(new PostTask(url, map, httpCallback));
    }

    public static String encodeParams(Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        try {
            // Entries come out in the map's iteration order, which for a HashMap is unspecified.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    stringBuilder.append("&");
                }
                // Only the values are URL-encoded; keys are appended as they are, so they must
                // already be safe in a form body.
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                // UTF-8 form encoding turns a space into "+", so {a: "x y"} becomes "a=x+y".
                stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the stream to its end in 1024-byte chunks. An IO error is thrown on, so a cut-off body
     * is never taken for the whole.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                // read returns -1 only at end of stream; a count of 0 or more is written out and
                // the loop continues.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return byteArrayOutputStream.toByteArray();
    }
}
