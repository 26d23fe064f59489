/*
 * Decides, on the UI thread, what to do with purchases already owned before a new purchase starts.
 * Only the first purchase containing the current productId is considered. An unacknowledged paid
 * subscription is recorded and verified, and the flow stops with a Paying result. A paid in-app
 * item is recorded and verified without consuming, then consumed, so ConsumeListener reopens the
 * billing flow. Acknowledged subscriptions, unpaid purchases and the case with no match all launch
 * the billing flow directly.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.googlepay.r.Res$string;
import com.nd.paysdk.model.PayState;

import java.util.List;

final class PurchaseQueryTask implements Runnable {

    final PurchaseQueryListener parent;
    final BillingResult result;
    final List purchases;

    PurchaseQueryTask(PurchaseQueryListener parent, final BillingResult result, List purchases) {
        this.parent = parent;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public final void run() {
        // A null result or list skips the loop and falls through to the launch at the end.
        if (result != null && purchases != null) {
            for (Purchase p : (List<Purchase>) purchases
            ) {
                // Purchases for other products are skipped; the first match is handled and then
                // the method returns.
                if (p.getSkus() != null &&
                        p.getSkus().size() > 0 &&
                        p.getSkus().contains(GooglePayHelper.productId)) {
                    if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (BillingClient.SkuType.SUBS.equals(parent.skuType)) {
                            //订阅商品已经支付success
                            if (!p.isAcknowledged()) {
                                // Recorded as paid before verification, so the local order keeps
                                // its paid state while the server answers.
                                GooglePayHelper.updateOrderPaid(p.getOrderId(),
                                        GooglePayHelper.getOrderSerial(p),
                                        p.getOriginalJson(),
                                        p.getSignature());
                                GooglePayHelper.postLocalPayOrderItemInner(GooglePayHelper.appContext,
                                        p,
                                        true,
                                        parent.skuType);
                                // Returning here means no new billing flow opens while the
                                // subscription waits for verification.
                                PayCallbacks.notifyResult(PayState.Paying, 0, GooglePayHelper.getStringRes(Res$string.nd_pay_order_paying));
                                return;
                            }
                        } else {
                            //消耗型已经支付success，还未给用户权益
                            GooglePayHelper.updateOrderPaid(p.getOrderId(),
                                    GooglePayHelper.getOrderSerial(p),
                                    p.getOriginalJson(),
                                    p.getSignature());
                            // consumeAfter is false because this task consumes the item itself
                            // just below.
                            GooglePayHelper.postLocalPayOrderItemInner(GooglePayHelper.appContext,
                                    p,
                                    false,
                                    parent.skuType);
                        }
                    }
                    //重新支付
                    DebugLog.log("GooglePlayPay",
                            "consumeAsync->skuType=" + parent.skuType + ",productId=" + GooglePayHelper.productId + ",state=" + p.getPurchaseState());
                    // Example: an acknowledged subscription, or an in-app purchase still PENDING,
                    // relaunches the flow; a PURCHASED in-app item is consumed first.
                    if (BillingClient.SkuType.SUBS.equals(parent.skuType) || p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        GooglePayHelper.launchBillingFlow(GooglePayHelper.appContext, GooglePayHelper.productId, parent.skuType, GooglePayHelper.orderCode, GooglePayHelper.accountId, GooglePayHelper.extraInfo);
                    } else {
                        GooglePayHelper.billingClient.consumeAsync(
                            ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build(),
                            new ConsumeListener(this));
                    }
                    return;
                }
            }
        }

        // Reached when nothing owned matches productId or the query returned no list.
        GooglePayHelper.launchBillingFlow(GooglePayHelper.appContext, GooglePayHelper.productId, parent.skuType, GooglePayHelper.orderCode, GooglePayHelper.accountId, GooglePayHelper.extraInfo);
    }
}
