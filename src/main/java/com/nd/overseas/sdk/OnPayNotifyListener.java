package com.nd.overseas.sdk;

/**
 * Told of every finished payment. Both calls get the payment info as JSON.
 */
public interface OnPayNotifyListener {

    void onSuccess(String payInfo);

    void onFail(String payInfo);
}
