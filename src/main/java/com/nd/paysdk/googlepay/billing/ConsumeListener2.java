/*
 * Logs the result of a Play Billing consume call with response code, debug message, SKU and order
 * id, and does nothing else.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.nd.paysdk.googlepay.net.DebugLog;

final class ConsumeListener2 implements ConsumeResponseListener {
    final LocalPurchaseCallback orderInfo;
    final String sku;

    ConsumeListener2(LocalPurchaseCallback localPurchaseCallback, String sku) {
        this.orderInfo = localPurchaseCallback;
        this.sku = sku;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The purchaseToken argument is not used; the order id comes from the stored callback's
        // purchase, which must be non-null when the response arrives.
        DebugLog.log("GooglePlayPay", "consumeAsync->onConsumeResponse:code=" + billingResult.getResponseCode() + ",msg=" + billingResult.getDebugMessage() + ",sku=" + this.sku + ",orderId=" + this.orderInfo.purchase.getOrderId());
    }
}
