/*
 * Logs the result of a Play Billing purchase acknowledgement: response code, debug message, SKU
 * and order id. It only logs and passes nothing on to other code.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.nd.paysdk.googlepay.net.DebugLog;

final class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final LocalPurchaseCallback orderInfo;
    final String sku;

    AcknowledgeListener(LocalPurchaseCallback localPurchaseCallback, String sku) {
        this.orderInfo = localPurchaseCallback;
        this.sku = sku;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The order id is read from orderInfo.purchase when the response arrives, so that purchase
        // must be non-null by then or this line throws.
        DebugLog.log("GooglePlayPay", "acknowledgePurchase->onAcknowledgePurchaseResponse:code=" + billingResult.getResponseCode() + ",msg=" + billingResult.getDebugMessage() + ",sku=" + this.sku + ",orderId=" + this.orderInfo.purchase.getOrderId());
    }
}
