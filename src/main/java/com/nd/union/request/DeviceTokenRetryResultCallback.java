/*
 * Continues a device-token retry after the config reload. On success it reruns initDeviceToken
 * with the arguments kept in the InitDeviceTokenCallback; otherwise it fails the original callback
 * with -2.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;

class DeviceTokenRetryResultCallback extends UnionCallback<String> {
    final DeviceTokenRetryCallback retryCallback;

    DeviceTokenRetryResultCallback(DeviceTokenRetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    public void callback(int resultCode, String data) {
        if (resultCode == 0) {
            UnionRequestV3.initDeviceToken(this.retryCallback.tokenCallback.context, this.retryCallback.tokenCallback.unionDeviceId, this.retryCallback.tokenCallback.dfidMethod, this.retryCallback.tokenCallback.dfidToken, true, this.retryCallback.tokenCallback.callback);
        } else {
            // The stored message replaces whatever text the config load reported.
            this.retryCallback.tokenCallback.callback.setMessage(this.retryCallback.message);
            this.retryCallback.tokenCallback.callback.callback(-2, "");
        }

    }
}
