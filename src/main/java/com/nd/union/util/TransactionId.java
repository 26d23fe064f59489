package com.nd.union.util;

import android.content.Context;

import java.util.UUID;

/**
 * The id that ties together the events of one login attempt.
 */
public class TransactionId {
    private static String loginTransId;

    public static String generateLoginTransId(Context context) {
        loginTransId = UUID.randomUUID().toString().replace("-", "");
        return loginTransId;
    }

    public static String getLoginTransId() {
        return loginTransId;
    }
}
