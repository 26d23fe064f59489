/*
 * Handles the SKU query that comes before a purchase. On an OK response with at least one SKU, it
 * saves a local order and launches the Play Billing purchase flow for the first SKU, tagged with
 * the account id and order code. A non-OK response, or a null or empty list, is reported through
 * PayCallbacks.notifyResult as a failure instead.
 */
package com.nd.paysdk.googlepay.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.PayState;

import java.util.List;

final class SkuDetailsListener implements SkuDetailsResponseListener {
    /**
     * The five fields are fixed at construction and read only inside onSkuDetailsResponse.
     */
    final String accountId;
    final Context context;
    final String extraInfo;
    final String profileId;
    final String sku;

    SkuDetailsListener(String orderCode, String extraInfo, String accountId, Context context, String productId) {
        this.profileId = orderCode;
        this.extraInfo = extraInfo;
        this.accountId = accountId;
        this.context = context;
        this.sku = productId;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // count stays 0 for a null list, so a null list and an empty list both take the not-found
        // branch.
        int count = 0;
        if (list != null) {
            count = list.size();
        }
        DebugLog.log("GooglePlayPay", "querySkuDetailsAsync->onSkuDetailsResponse:code=" + billingResult.getResponseCode() + ",size=" + count + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // The billing response code is reused as the errorCode, and its text comes from the
            // helper's message lookup.
            PayCallbacks.notifyResult(PayState.Fail, billingResult.getResponseCode(), GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        } else if (count > 0) {
            // Only the first returned SKU is used; any others are ignored.
            SkuDetails skuDetails = list.get(0);
            DebugLog.log("GooglePlayPay", skuDetails.toString());
            // The local order, holding profileId and extraInfo, is saved before the flow is
            // launched.
            GooglePayHelper.saveLocalOrder("", this.profileId, "", "", 0, this.extraInfo);
            // context must be an Activity, or the cast throws ClassCastException.
            GooglePayHelper.billingClient.launchBillingFlow((Activity) this.context, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(this.accountId).setObfuscatedProfileId(this.profileId).build());
        } else {
            // For example, sku "gem_100" gives errorCode 0 and the message "SKU(gem_100) not
            // found".
            PayCallbacks.notifyResult(PayState.Fail, 0, "SKU(" + this.sku + ") not found");
        }
    }
}
