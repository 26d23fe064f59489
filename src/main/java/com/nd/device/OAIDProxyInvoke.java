package com.nd.device;

/**
 * Holds the callback type through which the OAID lookups report their single result.
 */
public class OAIDProxyInvoke {
    public interface InvokeCallback {
        void onFailed(String reason);

        void onSuccess(String oaid);
    }
}
