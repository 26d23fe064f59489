/*
 * Holds a login attempt's state until the device id arrives. It then posts the account id and that
 * device id to the new API host plus CHECK_LOGIN_ACCESS, along with the platform id and app id.
 * The request's answer goes to a LoginRiskCallback that receives this object, so the fields it may
 * need stay package-visible and final.
 */
package com.nd.union;

import android.content.Context;

import com.nd.device.DeviceCallback;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;

/**
 * Asks the union server's risk check whether the account may log in on this device; the answer
 * goes to LoginRiskCallback.
 */
class LoginAccessCheck implements DeviceCallback {
    final BaseSDK sdk;
    final Context context;
    final UnionUserInfo info;
    final boolean verifyToken;
    final int code;
    final UnionCallback<UnionUserInfo> callback;

    LoginAccessCheck(BaseSDK sdk, Context context, UnionUserInfo info, boolean verifyToken, int code, UnionCallback<UnionUserInfo> callback) {
        this.sdk = sdk;
        this.context = context;
        this.info = info;
        this.verifyToken = verifyToken;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void onResult(String deviceId) {
        // deviceId is passed through as delivered, whatever value the device lookup produced.
        UnionRequest.loginLimit(sdk.getNewApiHost() + BaseSDK.CHECK_LOGIN_ACCESS, sdk.getPlatformId(), sdk.getAppId(),
                info.accountId, deviceId, new LoginRiskCallback(this, info.accountId));
    }
}
