/*
 * Retry action for a failed config load: it reruns loadConfig with retry enabled and the original
 * callback, and that call generates a fresh signing key.
 */
package com.nd.union.request;

import com.nd.union.view.RetryDialog;

class LoadConfigRetryCallback implements RetryDialog.RetryCallback {
    final LoadConfigCallback outer;

    LoadConfigRetryCallback(LoadConfigCallback outer) {
        this.outer = outer;
    }

    public void confirm() {
        UnionRequestV3.loadConfig(this.outer.context, true, this.outer.callback);
    }
}
