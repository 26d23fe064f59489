/*
 * Relays the result of an extra action to the caller's callback, which is held by the
 * ExtraActionRunnable. For codes 2 and 1002 it first has the manager check login access for the
 * current user, and LoginAccessCallback delivers that outcome.
 */
package com.nd.union.internal;

import com.nd.union.UnionCallback;

class ExtraActionCallback extends UnionCallback {
    final ExtraActionRunnable extraActionRunnable;

    ExtraActionCallback(ExtraActionRunnable extraActionRunnable) {
        this.extraActionRunnable = extraActionRunnable;
    }

    @Override
    public void callback(int code, Object result) {
        // With no caller callback, every result is dropped, and no access check is made.
        if (extraActionRunnable.callback != null) {
            if (code == 2 || code == 1002) {
                // 结果码2或1002时先做账号验证
                try {
                    SdkManager sdkManager = extraActionRunnable.sdkManager;
                    sdkManager.checkLoginAccess(extraActionRunnable.context, sdkManager.getUserInfo(), code, false, new LoginAccessCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the access check throws, the caller gets -2 with this callback's message
                    // and no result.
                    if (extraActionRunnable.callback != null) {
                        extraActionRunnable.callback.setMessage(getMessage());
                        extraActionRunnable.callback.callback(-2, null);
                    }
                }
            } else {
                // Any other code passes straight through, with the message the channel set on this
                // wrapper.
                extraActionRunnable.callback.setMessage(getMessage());
                extraActionRunnable.callback.callback(code, result);
            }
        }
    }
}
