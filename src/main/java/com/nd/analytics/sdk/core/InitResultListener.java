package com.nd.analytics.sdk.core;

/**
 * The device SDK's init result: its device fingerprint.
 */
public interface InitResultListener {
    void onResult(String result);
}
