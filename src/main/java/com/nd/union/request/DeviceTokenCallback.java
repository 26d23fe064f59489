/*
 * Receives the device id found by NdDeviceUtils and picks how the init result is finished. If the
 * channel config names a deviceTokenAction, it asks the SDK message channel for a token through
 * DeviceTokenMessageCallback. Otherwise, in V3 mode it uploads with an empty token, and outside V3
 * it hides the loading dialog and hands the stored result straight to resultCallback.
 */
package com.nd.union.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.device.DeviceCallback;
import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.mvp.manager.DialogManager;

import org.json.JSONObject;

class DeviceTokenCallback implements DeviceCallback {
    final JSONObject config;
    final Context context;
    final IGameSDK sdk;
    /**
     * code, data and message form the init result captured before the device lookup; every branch
     * replays them unchanged to resultCallback, except a failed V3 upload, which reports its own
     * code and message.
     */
    final int code;
    final Void data;
    final String message;
    final UnionCallback<Void> resultCallback;

    DeviceTokenCallback(JSONObject config, Context context, IGameSDK sdk, int code, Void data, String message, UnionCallback<Void> resultCallback) {
        this.config = config;
        this.context = context;
        this.sdk = sdk;
        this.code = code;
        this.data = data;
        this.message = message;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResult(String deviceId) {
        String action = config.optString("deviceTokenAction", "");
        if (!TextUtils.isEmpty(action)) {
            UnionGameSDK.sendMessage(context, action, new Bundle(),
                    new DeviceTokenMessageCallback(this, action, deviceId));
        } else {
            if (UnionRequest.isV3) {
                UnionRequest.doInitDeviceTokenV3(context, deviceId, action, "", sdk, code, data, message, resultCallback);
            } else {
                DialogManager.hideLoadingDialog();
                if (resultCallback != null) {
                    resultCallback.setMessage(message);
                    resultCallback.callback(code, data);
                }
            }
        }
    }
}
