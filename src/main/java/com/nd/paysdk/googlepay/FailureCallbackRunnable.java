/*
 * Hands a failure result bundle to the owning PayResultListener's callback when run;
 * PayResultListener posts it to the UI thread.
 */
package com.nd.paysdk.googlepay;

import android.os.Bundle;

final class FailureCallbackRunnable implements Runnable {
    final PayResultListener owner;
    final Bundle bundle;

    FailureCallbackRunnable(PayResultListener owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        owner.callback.onResult(this.bundle);
    }
}
