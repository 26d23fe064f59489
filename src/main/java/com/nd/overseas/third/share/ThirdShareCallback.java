package com.nd.overseas.third.share;

/**
 * The end of a share.
 */
public interface ThirdShareCallback {

    void onSuccess();

    void onCancel();

    void onError(int code, String message, String detail);
}
