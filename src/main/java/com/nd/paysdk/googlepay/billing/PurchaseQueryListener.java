/*
 * Receives the owned-purchase query made before buying and moves its handling to the UI thread,
 * where PurchaseQueryTask compares the purchases with the current product id. The task reads the
 * queried sku type from this object.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.nd.paysdk.utils.ThreadUtils;

import java.util.List;

final class PurchaseQueryListener implements PurchasesResponseListener {

    final String skuType;

    PurchaseQueryListener(final String skuType) {
        this.skuType = skuType;
    }

    @Override
    public final void onQueryPurchasesResponse(final BillingResult billingResult,
                                   final List<Purchase> list) {
        ThreadUtils.runOnUiThread(new PurchaseQueryTask(this, billingResult, list));
    }
}
