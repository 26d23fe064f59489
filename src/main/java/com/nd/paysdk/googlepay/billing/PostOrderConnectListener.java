/*
 * Connection callback for resumeUnfinishedOrders. After setup, whatever the response code, it
 * sweeps in-app and then subscription purchases through UnnotifiedPurchasesListener. A disconnect
 * is reported to PayCallbacks as Fail with CONNECT_ERROR and the service-unavailable message.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.nd.paysdk.googlepay.r.Res$string;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.ErrorCode;
import com.nd.paysdk.model.PayState;

final class PostOrderConnectListener implements BillingClientStateListener {
    @Override
    public final void onBillingSetupFinished(final BillingResult billingResult) {
        DebugLog.log("GooglePlayPay", "connectBillingClientAndPostOrder->code=" + billingResult.getResponseCode() + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        // Each sweep is skipped without notice if the client has been ended in the meantime.
        GooglePayHelper.queryPurchasesOf(BillingClient.SkuType.INAPP);
        GooglePayHelper.queryPurchasesOf(BillingClient.SkuType.SUBS);
    }

    @Override
    public final void onBillingServiceDisconnected() {
        PayCallbacks.notifyResult(PayState.Fail,
                ErrorCode.CONNECT_ERROR,
                GooglePayHelper.getStringRes(Res$string.nd_pay_play_service_unavailable));

    }
}
