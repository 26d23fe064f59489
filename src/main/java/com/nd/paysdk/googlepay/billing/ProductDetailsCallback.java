/*
 * Receives a list of product details in a single callback.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductDetailsCallback {
    void onProductDetails(List<ProductDetails> list);
}
