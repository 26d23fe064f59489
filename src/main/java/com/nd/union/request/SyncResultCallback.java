/*
 * Moves postSync results onto the UI thread; SyncResultRunnable forwards the code, data, server
 * result code and message to the wrapped callback.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.paysdk.utils.ThreadUtils;

class SyncResultCallback extends UnionCallback<String> {
    final UnionCallback callback;

    SyncResultCallback(UnionCallback callback) {
        this.callback = callback;
    }

    public void callback(int resultCode, String data) {
        ThreadUtils.runOnUiThread(new SyncResultRunnable(this, resultCode, data));
    }
}
