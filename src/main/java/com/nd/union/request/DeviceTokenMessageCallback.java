package com.nd.union.request;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.UnionCallback;

/**
 * Receives the device token from the component that answered the deviceTokenAction message, and
 * goes on with the upload on the main thread.
 */
class DeviceTokenMessageCallback extends UnionCallback<String> {
    final DeviceTokenCallback deviceTokenCallback;
    final String action;
    final String deviceId;

    DeviceTokenMessageCallback(DeviceTokenCallback deviceTokenCallback, String action, String deviceId) {
        this.deviceTokenCallback = deviceTokenCallback;
        this.action = action;
        this.deviceId = deviceId;
    }

    @Override
    public void callback(int code, String response) {
        ThreadUtils.runOnUiThread(new DeviceTokenRunnable(this, response, code));
    }
}
