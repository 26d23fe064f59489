/*
 * Retry action for a failed device-token init. Confirming reloads the configuration first, because
 * initDeviceToken signs its request with the dsid and access secret that the config load stores.
 */
package com.nd.union.request;

import com.nd.union.view.RetryDialog;

class DeviceTokenRetryCallback implements RetryDialog.RetryCallback {
    final InitDeviceTokenCallback tokenCallback;
    /**
     * Message given to the caller if the config reload fails.
     */
    final String message;

    DeviceTokenRetryCallback(InitDeviceTokenCallback tokenCallback, String message) {
        this.tokenCallback = tokenCallback;
        this.message = message;
    }

    public void confirm() {
        UnionRequestV3.loadConfig(this.tokenCallback.context, true, new DeviceTokenRetryResultCallback(this));
    }
}
