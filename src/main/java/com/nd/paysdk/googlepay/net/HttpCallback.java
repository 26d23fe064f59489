/*
 * Outcome of a PostTask: body bytes on HTTP 200, otherwise error text.
 */
package com.nd.paysdk.googlepay.net;

public interface HttpCallback {
    void onError(String error);

    void onSuccess(byte[] data);
}
