/*
 * Second step of the connect-and-query chain. The in-app results it receives become the earlier
 * list for a subscription query on the same sku string, and that query's merged result goes to the
 * parent's original callback.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

final class ConnectSkuCallback implements ProductDetailsCallback {
    final ConnectAndPayListener parent;

    ConnectSkuCallback(final ConnectAndPayListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onProductDetails(final List<ProductDetails> list) {
        GooglePayHelper.querySkuDetails(parent.context, parent.sku, BillingClient.SkuType.SUBS, list, parent.listener);
    }
}
