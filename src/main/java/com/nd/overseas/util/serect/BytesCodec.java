package com.nd.overseas.util.serect;

import android.util.Base64;

/**
 * Turns encrypted bytes into text for a request: Base64 on one line.
 */
public class BytesCodec {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
