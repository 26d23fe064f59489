/*
 * Resumes a purchase after an owned in-app item has been consumed. It logs the consume result and
 * then opens a new billing flow from the pay parameters held in GooglePayHelper's static fields.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.nd.paysdk.googlepay.net.DebugLog;

final class ConsumeListener implements ConsumeResponseListener {
    final PurchaseQueryTask parent;

    ConsumeListener(final PurchaseQueryTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onConsumeResponse(final BillingResult billingResult,
                                         final String purchaseToken) {
        DebugLog.log("GooglePlayPay",
                "consumeAsync->onConsumeResponse:code="
                        + billingResult.getResponseCode() + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()) + ",s=" + purchaseToken);
        // The flow is launched whatever the response code is, using the sku type of the query that
        // found the owned purchase.
        GooglePayHelper.launchBillingFlow(GooglePayHelper.appContext, GooglePayHelper.productId, parent.parent.skuType, GooglePayHelper.orderCode, GooglePayHelper.accountId, GooglePayHelper.extraInfo);
    }
}
