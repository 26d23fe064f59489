package com.nd.analytics.storage;

/**
 * 失败回调函数
 *
 */
public interface FailureListener {
    /**
     * 失败回调函数
     *
     * @param errorCode 错误码
     * @param message   错误提示
     */
    void onFailure(int errorCode, String message);
}
