package com.nd.net.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * One OkHttpClient for the whole SDK, so every request shares its connection pool; callers derive
 * their own with newBuilder().
 */
public class OkHttpManager {
    private static OkHttpManager instance;
    private OkHttpClient client;

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public synchronized OkHttpClient getOkHttpClient(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
