package com.nd.paysdk.googlepay.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.PayState;

import java.util.List;

/**
 * Handles the product lookup that comes before a purchase. It either starts the billing flow or
 * reports a failed pay result.
 */
final class SkuDetailsListener implements SkuDetailsResponseListener {
    final String accountId;
    final Context context;
    final String orderId;
    final String profileId;
    final String sku;

    SkuDetailsListener(String str, String str2, String str3, Context context, String str4) {
        this.profileId = str;
        this.orderId = str2;
        this.accountId = str3;
        this.context = context;
        this.sku = str4;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        int i = 0;
        if (list != null) {
            i = list.size();
        }
        DebugLog.log("GooglePlayPay", "querySkuDetailsAsync->onSkuDetailsResponse:code=" + billingResult.getResponseCode() + ",size=" + i + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        // Any non-zero billing response code becomes the error code of the failed result.
        if (billingResult.getResponseCode() != 0) {
            PayCallbacks.notifyResult(PayState.Fail, billingResult.getResponseCode(), GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        } else if (i > 0) {
            // Only the first returned product is used to build the billing flow.
            SkuDetails skuDetails = list.get(0);
            DebugLog.log("GooglePlayPay", skuDetails.toString());
            // The order is saved before the billing flow starts, so it is already stored when the
            // purchase result comes back.
            GooglePayHelper.saveLocalOrder("", this.profileId, "", "", 0, this.orderId);
            // context must be an Activity; any other Context throws ClassCastException here.
            GooglePayHelper.billingClient.launchBillingFlow((Activity) this.context, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(this.accountId).setObfuscatedProfileId(this.profileId).build());
        } else {
            // A null or empty list with code 0 ends as a failure with error code 0.
            PayCallbacks.notifyResult(PayState.Fail, 0, "SKU(" + this.sku + ") not found");
        }
    }
}
