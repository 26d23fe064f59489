/*
 * Bridges a product-details callback into a further SKU-details query that uses the "subs" product
 * type and keeps the caller's callback.
 */
package com.nd.paysdk.googlepay.billing;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

final class ProductDetailsForwarder implements ProductDetailsCallback {
    final ProductDetailsCallback callback;
    final Context context;
    final String sku;

    ProductDetailsForwarder(Context context, String sku, ProductDetailsCallback productDetailsCallback) {
        this.context = context;
        this.sku = sku;
        this.callback = productDetailsCallback;
    }

    @Override
    public final void onProductDetails(List<ProductDetails> list) {
        // The received list is passed on together with the stored sku, so the helper has both the
        // earlier details and the SKU to query.
        GooglePayHelper.querySkuDetails(this.context, this.sku, "subs", list, this.callback);
    }
}
