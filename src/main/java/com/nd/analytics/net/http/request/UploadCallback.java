package com.nd.analytics.net.http.request;

/**
 * The answer to one request: the server's result and reply, or an error code (-1 no connection,
 * -2 no network, -3 HTTP error, -6 unreadable reply, -8 type forbidden, other server codes).
 */
public interface UploadCallback {
    void onSuccess(String result, String response);

    void onFailure(int errorCode, Exception e);
}
