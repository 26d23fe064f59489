/*
 * Hands a success result bundle to the owning PayResultListener's callback when PayResultListener
 * posts it to the UI thread.
 */
package com.nd.paysdk.googlepay;

import android.os.Bundle;

final class SuccessCallbackRunnable implements Runnable {
    final PayResultListener owner;
    final Bundle bundle;

    SuccessCallbackRunnable(PayResultListener owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        owner.callback.onResult(this.bundle);
    }
}
