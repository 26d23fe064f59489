/*
 * Runs a two-step product query after a fresh billing connection. Once setup finishes it queries
 * in-app products, and ConnectSkuCallback then queries subscriptions and merges both results into
 * the caller's callback. The query starts whatever the setup response code is, and a disconnect
 * reports null to the callback instead.
 */
package com.nd.paysdk.googlepay.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.nd.paysdk.googlepay.net.DebugLog;

final class ConnectAndPayListener implements BillingClientStateListener {
    final Context context;
    final String sku;
    final ProductDetailsCallback listener;

    ConnectAndPayListener(final Context context, final String sku, final ProductDetailsCallback listener) {
        this.context = context;
        this.sku = sku;
        this.listener = listener;
    }

    @Override
    public final void onBillingSetupFinished(final BillingResult billingResult) {

        DebugLog.log("GooglePlayPay",
                "connectBillingClientAndPay->code=" + billingResult.getResponseCode() + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        // Passing null as the earlier list makes the in-app results the starting list, and the
        // subscription query appends to it.
        GooglePayHelper.querySkuDetails(context, sku, BillingClient.SkuType.INAPP, null, new ConnectSkuCallback(this));
    }

    @Override
    public final void onBillingServiceDisconnected() {
        DebugLog.log("GooglePlayPay",
                "querySkuDetail onBillingServiceDisconnected");
        // The caller gets null here, the same value a failed first query would pass on.
        listener.onProductDetails(null);
    }
}
