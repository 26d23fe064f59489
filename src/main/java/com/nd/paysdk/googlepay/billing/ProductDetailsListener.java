/*
 * Collects product details from one query and passes them on, appending them to a list from an
 * earlier query when one was given. Results count only when the response code is OK and at least
 * one product came back. Otherwise the callback receives the earlier list unchanged, which is null
 * on a first query.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.nd.paysdk.googlepay.net.DebugLog;

import java.util.List;

final class ProductDetailsListener implements ProductDetailsResponseListener {
    /**
     * List from the previous query, or null for the first; new results are added to it in place.
     */
    final List list;
    final ProductDetailsCallback callback;

    ProductDetailsListener(List list, final ProductDetailsCallback listener) {
        this.list = list;
        callback = listener;
    }

    @Override
    public final void onProductDetailsResponse(
            final BillingResult billingResult,
            final List<ProductDetails> skuDetailsList) {
        DebugLog.log("GooglePlayPay",
                "querySkuDetail responseCode=" + billingResult.getResponseCode());
        List<ProductDetails> result = null;
        int count = 0;
        if (skuDetailsList != null) {
            count = skuDetailsList.size();
        }

        DebugLog.log("GooglePlayPay",
                "querySkuDetail Size=" + count);

        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            for (ProductDetails details : skuDetailsList) {
                DebugLog.log("GooglePlayPay",
                        "skuDetails:" + details.toString());
            }
        }
        // Defaulting to the earlier list means a failed or empty subscription query still delivers
        // the in-app results.
        result = list;
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && count > 0) {
            result = skuDetailsList;
            if (list != null) {
                // Example: an in-app query returning two products, then a subscription query
                // returning one, gives the callback a list of three.
                list.addAll(skuDetailsList);
                result = list;
            }
            if(callback!=null) {
                callback.onProductDetails(result);
            }
        }else{
            if(callback!=null) {
                callback.onProductDetails(result);
            }
        }
    }
}
