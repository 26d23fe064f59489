package com.nd.union.util;

import java.util.UUID;

public class StringUtils {
    /**
     * length random hex characters (at most 32), e.g. a nonce or a one-time key.
     */
    public static String generateUUID(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }
}
