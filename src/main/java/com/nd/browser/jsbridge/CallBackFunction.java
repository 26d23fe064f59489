package com.nd.browser.jsbridge;

/**
 * Carries one answer back across the bridge.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
