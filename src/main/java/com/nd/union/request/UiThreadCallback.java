/*
 * Moves getSync results onto the UI thread through UiThreadCallbackRunnable, which forwards the
 * code, data, result code and message.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.paysdk.utils.ThreadUtils;

class UiThreadCallback extends UnionCallback<String> {
    final UnionCallback callback;

    UiThreadCallback(UnionCallback callback) {
        this.callback = callback;
    }

    public void callback(int resultCode, String data) {
        ThreadUtils.runOnUiThread(new UiThreadCallbackRunnable(this, resultCode, data));
    }
}
