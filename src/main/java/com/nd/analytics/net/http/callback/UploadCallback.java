package com.nd.analytics.net.http.callback;

/**
 * The result of the device-info upload that starts the session.
 */
public interface UploadCallback {
    void onSuccess(String state, String stateMsg);

    void onFailed(int errorCode, Exception e);
}
