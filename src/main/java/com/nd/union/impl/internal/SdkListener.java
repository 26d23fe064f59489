package com.nd.union.impl.internal;

/**
 * 结果代码及消息的回调接口
 */

public interface SdkListener {
    /**
     * 返回结果
     * @param resultCode 结果代码
     * @param message 与结果代码对应的信息
     */
    void notifyResult(int resultCode, String message);

    /**
     * 一般消息
     * @param message 消息内容
     */
    void notifyMessage(String message);
}
