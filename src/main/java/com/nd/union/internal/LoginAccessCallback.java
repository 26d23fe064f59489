/*
 * Completes an extra action that needed a login access check. It copies the check's result code
 * and message to the caller's callback and passes the user info on as a string.
 */
package com.nd.union.internal;

import com.nd.union.UnionCallback;
import com.nd.union.model.UnionUserInfo;

class LoginAccessCallback extends UnionCallback<UnionUserInfo> {
    final ExtraActionCallback extraActionCallback;

    LoginAccessCallback(ExtraActionCallback extraActionCallback) {
        this.extraActionCallback = extraActionCallback;
    }

    @Override
    public void callback(int code, UnionUserInfo result) {

        // The caller's callback may be null, in which case the result is dropped.
        if (extraActionCallback.extraActionRunnable.callback
                != null) {
            extraActionCallback.extraActionRunnable.callback.setResultCode(getResultCode());
            extraActionCallback.extraActionRunnable.callback
                    .setMessage(getMessage());
            extraActionCallback.extraActionRunnable.callback
                    .callback(code, result.toString());
        }
    }
}
