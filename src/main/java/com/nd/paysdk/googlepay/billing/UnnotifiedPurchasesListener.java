/*
 * Sweeps purchases found outside a running flow, as after resumeUnfinishedOrders, and sends each
 * paid one for verification. Unlike PurchaseQueryTask, it checks every purchase whatever its
 * product id, ignores the response code and never launches a billing flow. Paid in-app items
 * always go through, while subscriptions go through only until they are acknowledged. Both are
 * posted with consumeAfter true, so LocalPurchaseCallback consumes or acknowledges them on
 * success.
 */
package com.nd.paysdk.googlepay.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.nd.paysdk.googlepay.net.DebugLog;

import java.util.List;

final class UnnotifiedPurchasesListener implements PurchasesResponseListener {
    final String skuType;

    UnnotifiedPurchasesListener(final String skuType) {
        this.skuType = skuType;
    }

    @Override
    public final void onQueryPurchasesResponse(final BillingResult billingResult,
                                   final List<Purchase> list) {
        // A null or empty list does nothing; since the response code is not checked, a failed
        // query with no list simply ends here.
        if (list != null && list.size() > 0) {
            DebugLog.log("GooglePlayPay", "queryPurchasesUnNotify->skyType=" + skuType + ",purchases size=" + list.size());
            for (Purchase p : list
            ) {
                DebugLog.log("GooglePlayPay", "queryPurchasesUnNotify->getPurchaseState=" + p.getPurchaseState() + ",purchase=" + p.toString());
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    //未处理的购买项
                    if (BillingClient.SkuType.SUBS.equals(skuType)) {
                        //订阅商品已经支付success

                        if (!p.isAcknowledged()) {
                            // postLocalPayOrderItemInner then verifies the purchase only if a
                            // local order with the serial from getOrderSerial exists.
                            GooglePayHelper.updateOrderPaid(p.getOrderId(),
                                    GooglePayHelper.getOrderSerial(p),
                                    p.getOriginalJson(),
                                    p.getSignature());
                            GooglePayHelper.postLocalPayOrderItemInner(GooglePayHelper.appContext,
                                    p,
                                    true,
                                    skuType);
                        }
                    } else {
                        //消耗型已经支付success，还未给用户权益
                        GooglePayHelper.updateOrderPaid(p.getOrderId()
                                , GooglePayHelper.getOrderSerial(p)
                                , p.getOriginalJson()
                                , p.getSignature()
                        );
                        // Unlike the query before buying, consumption is left to
                        // LocalPurchaseCallback after a successful verdict.
                        GooglePayHelper.postLocalPayOrderItemInner(GooglePayHelper.appContext,
                                p,
                                true,
                                skuType);
                    }

                }
            }
        }
    }
}
