/*
 * Finishes the token step once the message channel has replied. It turns the reply into a token,
 * logs the fetch result, and then uploads the token. In V3 mode the upload goes through
 * doInitDeviceTokenV3; otherwise it goes through UnionRequestV1.initDeviceToken, whose outcome
 * lands in DeviceTokenUploadCallback. Context, SDK and the pending init result are all read from
 * the DeviceTokenCallback reached through messageCallback.
 */
package com.nd.union.request;

import android.text.TextUtils;

import com.nd.union.analy.AnalyHelper;

class DeviceTokenRunnable implements Runnable {
    final DeviceTokenMessageCallback messageCallback;
    final String response;
    final int code;

    DeviceTokenRunnable(DeviceTokenMessageCallback messageCallback, String response, int code) {
        this.messageCallback = messageCallback;
        this.response = response;
        this.code = code;
    }

    @Override
    public void run() {
        String deviceToken = response;
        String extraData = "{}";
        // A token counts only when code is 0 and the reply is non-empty; any other reply becomes
        // "" so the upload still runs. For example, code 0 with an empty reply logs a fetch
        // failure and uploads "".
        if (code == 0 && !TextUtils.isEmpty(deviceToken)) {
            AnalyHelper.logGetDeviceTokenSuccess(messageCallback.deviceTokenCallback.context, extraData);
        } else {
            deviceToken = "";
            AnalyHelper.logGetDeviceTokenFail(messageCallback.deviceTokenCallback.context, code, messageCallback.getMessage());
        }

        String businessId = UnionRequest.getTokenBusinessId(messageCallback.deviceTokenCallback.context, messageCallback.action);
        AnalyHelper.logUploadDeviceToken(messageCallback.deviceTokenCallback.context,
                extraData);

        if (UnionRequest.isV3) {
            UnionRequest.doInitDeviceTokenV3(messageCallback.deviceTokenCallback.context, messageCallback.deviceId, messageCallback.action, deviceToken, messageCallback.deviceTokenCallback.sdk, messageCallback.deviceTokenCallback.code, messageCallback.deviceTokenCallback.data, messageCallback.deviceTokenCallback.message, messageCallback.deviceTokenCallback.resultCallback);
        } else {
            UnionRequestV1.initDeviceToken(messageCallback.deviceTokenCallback.context, businessId, messageCallback.deviceId,
                    extraData, deviceToken, UnionRequest.getTokenSource(messageCallback.action), new DeviceTokenUploadCallback(this));
        }
    }
}
