/*
 * Connection callback for startPayInner. Once setup finishes, whatever its response code, it
 * starts the owned-purchase query that leads to the billing flow. On disconnect it reports a Fail
 * result with CONNECT_ERROR and the service-unavailable message.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.nd.paysdk.googlepay.r.Res$string;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.ErrorCode;
import com.nd.paysdk.model.PayState;

final class PayConnectListener implements BillingClientStateListener {
    @Override
    public final void onBillingSetupFinished(final BillingResult billingResult) {
        DebugLog.log("GooglePlayPay", "connectBillingClientAndPay->code=" + billingResult.getResponseCode() + ",msg=" + GooglePayHelper.getErrorMessage(billingResult.getResponseCode()));
        // If setup failed, the query below runs on a client that is not connected.
        GooglePayHelper.queryInitialPurchases();
    }

    @Override
    public final void onBillingServiceDisconnected() {
        PayCallbacks.notifyResult(PayState.Fail,
                ErrorCode.CONNECT_ERROR,
                GooglePayHelper.getStringRes(Res$string.nd_pay_play_service_unavailable));

    }
}
