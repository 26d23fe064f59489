/*
 * Receives the channel's init result and passes its handling to the UI thread through
 * InitResultRunnable, which reads the loading flag, the context and the caller's callback stored
 * here.
 */
package com.nd.union.internal;

import android.content.Context;

import com.nd.union.UnionCallback;
import com.nd.paysdk.utils.ThreadUtils;

class InitCallback extends UnionCallback<Void> {
    final SdkManager sdkManager;
    final boolean closeInitLoading;
    final Context context;
    final UnionCallback callback;

    InitCallback(SdkManager sdkManager, boolean closeInitLoading, Context context, UnionCallback callback) {
        this.sdkManager = sdkManager;
        this.closeInitLoading = closeInitLoading;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void callback(int code, Void result) {
        // Handling the result hides dialogs, so it has to run on the UI thread.
        ThreadUtils.runOnUiThread(new InitResultRunnable(this, code, result));
    }
}
