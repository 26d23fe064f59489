/*
 * Turns the result of a billing flow into a pay state for PayCallbacks, looking only at the first
 * purchase in the update. PURCHASED marks the helper busy, records the order as paid, posts it for
 * verification with consumption afterwards and reports Success. PENDING reports Paying, and any
 * other state, an empty list, or a non-OK code other than user cancel reports Fail. USER_CANCELED
 * reports Cancel.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.googlepay.r.Res$string;
import com.nd.paysdk.model.PayState;

import java.util.List;

final class PurchasesUpdateHandler implements PurchasesUpdatedListener {

    @Override
    public final void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        DebugLog.log("GooglePlayPay", "onPurchasesUpdated->code=" + billingResult.getResponseCode() + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size() > 0) {
                final Purchase purchase = purchases.get(0);
                DebugLog.log("GooglePlayPay", "onPurchasesUpdated->getPurchaseState=" + purchase.getPurchaseState() + ",purchase=" + purchase.toString());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //未处理的购买项
                    GooglePayHelper.markBusy();
                    GooglePayHelper.updateOrderPaid(purchase.getOrderId(), GooglePayHelper.getOrderSerial(purchase), purchase.getOriginalJson(), purchase.getSignature());
                    // productType is the static from the current order, so the choice between
                    // consuming and acknowledging follows the order that started the flow, not the
                    // purchase itself.
                    GooglePayHelper.postLocalPayOrderItemInner(GooglePayHelper.appContext, purchase, true, GooglePayHelper.productType);
                    // Success is reported right after posting, with a message such as
                    // "OK,gporder=" followed by the Play order id; the verification verdict
                    // arrives separately through payCallback.
                    PayCallbacks.notifyResult(PayState.Success, billingResult.getResponseCode(), GooglePayHelper.getErrorMessage(billingResult.getResponseCode()) + ",gporder=" + purchase.getOrderId());
                } else {
                    //购买项处理中
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // Pending purchases are not recorded locally here; they reach verification
                        // later only if a sweep finds them PURCHASED.
                        PayCallbacks.notifyResult(PayState.Paying,
                            billingResult.getResponseCode(),
                            GooglePayHelper.getStringRes(Res$string.nd_pay_order_paying));

                    } else {
                        PayCallbacks.notifyResult(PayState.Fail,
                            billingResult.getResponseCode(),
                            GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
                    }
                }
            } else {
                // An OK code with no purchases is treated as a failure.
                PayCallbacks.notifyResult(PayState.Fail,
                    billingResult.getResponseCode(),
                    GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            PayCallbacks.notifyResult(PayState.Cancel,
                billingResult.getResponseCode(),
                GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        } else {
            PayCallbacks.notifyResult(PayState.Fail,
                billingResult.getResponseCode(),
                GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        }
    }
}
