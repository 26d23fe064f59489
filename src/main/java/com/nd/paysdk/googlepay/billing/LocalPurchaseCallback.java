/*
 * Handles the server's verdict on a purchase sent by verifyPurchase. Whatever the outcome, it
 * frees the busy flag first. On success it deletes the local order, reports the extra JSON plus
 * the Play order id through payCallback, and, when asked, acknowledges a subscription or consumes
 * an in-app item. On failure it reports code, msg and order id through the same callback's failure
 * method.
 */
package com.nd.paysdk.googlepay.billing;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.nd.paysdk.googlepay.net.DebugLog;

import org.json.JSONObject;

final class LocalPurchaseCallback implements NotifyListener {
    /**
     * Caller JSON stored with the order; a success is reported only when it is non-empty.
     */
    final String extraJson;
    final String gpOrderId;
    /**
     * False on the replay path and the in-app query path, where this class does not consume the
     * purchase.
     */
    final boolean consumeAfter;
    final Purchase purchase;
    final String skuType;

    LocalPurchaseCallback(final String extraJson, final String gpOrderId, final boolean isConsumeAfter, final Purchase purchase, final String skyType) {
        this.extraJson = extraJson;
        this.gpOrderId = gpOrderId;
        this.consumeAfter = isConsumeAfter;
        this.purchase = purchase;
        this.skuType = skyType;
    }

    @Override
    public final void onResult(final int code, final String msg, final String orderSerial) {
        // Freed before any branch, so every verdict ends the busy state.
        GooglePayHelper.markIdle();
        // Only code 1 with the message "Successfull", compared ignoring case, counts as success.
        // Code 1 with any other message goes to the failure branch.
        if (code == 1 && "Successfull".equalsIgnoreCase(msg)) {
            DebugLog.log("GooglePlayPay", "Purchase is gas. Starting gas consumption.");
            GooglePayHelper.removeLocalOrder(orderSerial);
            // When extraJson is empty, no success callback is sent at all. A parse error in
            // extraJson is swallowed and likewise sends nothing.
            if (GooglePayHelper.payCallback != null && !TextUtils.isEmpty(extraJson)) {
                try {
                    JSONObject json = new JSONObject();
                    if (!TextUtils.isEmpty(extraJson)) {
                        json = new JSONObject(extraJson);
                    }
                    json.put("gpOrderId", gpOrderId);
                    GooglePayHelper.payCallback.onSuccess(json.toString());
                } catch (Exception ex) {

                }
            }
            if (consumeAfter) {
                try {
                    // Consuming needs a live client, a real Purchase and the PURCHASED state, so
                    // pending or replayed purchases skip it.
                    if (GooglePayHelper.billingClient != null && purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String productId = "";
                        // Only the first product id is passed on to the response listeners.
                        if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                            productId = purchase.getProducts().get(0);
                        }
                        // Subscriptions can't be consumed, so they are acknowledged once and
                        // already acknowledged ones are left alone. Other types are consumed so
                        // they can be bought again.
                        if (BillingClient.SkuType.SUBS.equals(skuType)) {
                            if (!purchase.isAcknowledged()) {
                                GooglePayHelper.billingClient.acknowledgePurchase(
                                    AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build(),
                                    new AcknowledgeListener(this, productId));
                            }
                        } else {
                            GooglePayHelper.billingClient.consumeAsync(ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build(),
                                    new ConsumeListener2(this, productId));
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (GooglePayHelper.payCallback != null) {
                try {
                    // Example: extraJson {"a":1} with code 0 and msg "fail" yields
                    // {"a":1,"code":0,"msg":"fail","gpOrderId":...}. Keys with those names already
                    // in extraJson are overwritten.
                    JSONObject json = new JSONObject();
                    if (!TextUtils.isEmpty(extraJson)) {
                        json = new JSONObject(extraJson);
                    }
                    json.put("code", code);
                    json.put("msg", msg);
                    json.put("gpOrderId", gpOrderId);
                    GooglePayHelper.payCallback.onFailure(json.toString());
                } catch (Exception ex) {

                }
            }
        }
    }

}
