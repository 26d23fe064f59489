package com.nd.browser.jsbridge;

/**
 * A native handler that the page calls by name; it answers through the given function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
