/*
 * Host callbacks for a browser session: messages for the page, launch and close.
 */
package com.nd.browser.sdk;

public interface BwCallback {
    /**
     * 发送数据到H5
     */
    void sendMessage(String message);

    /**
     * 关闭回调
     */
    void onClose();

    /**
     * 启动
     */
    void onLaunch();
}
