/*
 * Hands the product query result bundle to the owning ProductQueryListener's callback when run on
 * the UI thread.
 */
package com.nd.paysdk.googlepay;

import android.os.Bundle;

final class ProductQueryRunnable implements Runnable {
    final ProductQueryListener owner;
    final Bundle bundle;

    ProductQueryRunnable(ProductQueryListener owner, Bundle bundle) {
        this.owner = owner;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        owner.callback.onResult(this.bundle);
    }
}
