/*
 * Moves postHttpJSON results onto the UI thread; HttpJsonResultRunnable then forwards the code,
 * data and message to the wrapped callback.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.paysdk.utils.ThreadUtils;

class HttpJsonResultCallback extends UnionCallback<String> {
    final UnionCallback callback;

    HttpJsonResultCallback(UnionCallback callback) {
        this.callback = callback;
    }

    public void callback(int resultCode, String data) {
        ThreadUtils.runOnUiThread(new HttpJsonResultRunnable(this, resultCode, data));
    }
}
