/*
 * Coordinates Google Play purchases for the SDK through one shared BillingClient and static fields
 * that hold the current order. startPay moves to the UI thread; startPayInner stores the pay
 * parameters and, once the client is connected, queries purchases the user already owns.
 * PurchaseQueryTask then either consumes a leftover item or calls launchBillingFlow. Completed
 * purchases reach PurchasesUpdateHandler, are marked paid in LocalOrderStore and, when a matching
 * local order exists, are sent through verifyPurchase. resumeUnfinishedOrders replays stored paid
 * orders and sweeps both product types. Later callbacks read productId, orderCode and the other
 * statics, so a new startPay overwrites the state that any pending flow will use.
 */
package com.nd.paysdk.googlepay.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.nd.paysdk.googlepay.db.LocalOrder;
import com.nd.paysdk.googlepay.db.LocalOrderStore;
import com.nd.paysdk.googlepay.marker.PayParams;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.googlepay.r.Res$string;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class GooglePayHelper {

    /**
     * Every BillingClient built here gets this one listener, so purchase results from any flow
     * reach PurchasesUpdateHandler.
     */
    private static PurchasesUpdatedListener purchasesUpdateListener = new PurchasesUpdateHandler();
    /**
     * Set by startPay and resumeUnfinishedOrders. getStringRes returns empty strings until it is
     * set, and the listeners pass it on as the context for verification and billing flows.
     */
    static Context appContext;
    /**
     * Created lazily by ensureBillingClient and cleared by endConnection. Several methods use it
     * without a null check, so they must run after ensureBillingClient.
     */
    static BillingClient billingClient;
    /**
     * Parameters of the current order, filled by startPayInner from PayParams and read later by
     * the purchase listeners. They start as empty strings rather than null.
     */
    static String productId = "";
    static String orderCode = "";
    static String accountId = "";
    static String checkUrl = "";
    static String productType = "";

    /**
     * Cleared by markBusy when a purchased update arrives. It is set again on resume, when the
     * verdict comes back, and when there is no purchase or no matching local order.
     */
    static boolean isIdle = true;

    /**
     * Receives the JSON results from LocalPurchaseCallback; while it is null, verification
     * outcomes are not reported to the app.
     */
    static StringCallback payCallback;

    /**
     * The caller's extra JSON from ChargeData, handed to launchBillingFlow as its strJson
     * argument.
     */
    static String extraInfo = "";


    /**
     * Used by the post-order connect listener. Unlike queryUnconsumedPurchases, it sends results
     * to UnnotifiedPurchasesListener and skips the query when no client exists.
     */
    static void queryPurchasesOf(final String skuType) {

        queryPurchases(skuType);
    }

    public static void startPay(final Context context, final ChargeData chargeData) {
        appContext = context;
        // The rest of the setup runs in StartPayTask on the UI thread, so the caller returns
        // before any parameters are parsed.
        ThreadUtils.runOnUiThread(new StartPayTask(context, chargeData));
    }

    private static void ensureBillingClient(Context context) {
        // Locking on the class keeps two threads from building two clients. The first context
        // passed is kept until endConnection clears the field.
        synchronized (GooglePayHelper.class) {

            if (billingClient == null) {
                billingClient =
                    BillingClient.newBuilder(context)
                        .setListener(purchasesUpdateListener)
                        .enablePendingPurchases()
                        .build();
            }
        }
    }

    static String getStringRes(final int msgRes) {
        // A missing context or an id of zero or below gives an empty string instead of throwing.
        if (appContext != null && msgRes > 0) {
            return appContext.getString(msgRes);
        }
        return "";
    }

    static void queryUnconsumedPurchases() {
        // An empty productType falls back to in-app, so an order without a type is handled as
        // consumable.
        String skuType = BillingClient.SkuType.INAPP;
        if (!TextUtils.isEmpty(productType)) {
            skuType = productType;
        }

        // Assumes the client exists and is connected. Results are handled on the UI thread by
        // PurchaseQueryTask, through PurchaseQueryListener.
        billingClient.queryPurchasesAsync(
            skuType,
            new PurchaseQueryListener(skuType));
    }

    private static void queryPurchases(final String skuType) {
        // Does nothing when the client was never built or has been ended, and in that case no
        // listener is called.
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams
                    .newBuilder()
                    .setProductType(skuType)
                    .build(),
                new UnnotifiedPurchasesListener(skuType)
            );
        }
    }

    static void verifyPurchase(final Purchase purchase,
                               final boolean isConsumeAfter,
                               final String orderAccId,
                               final String gpOrderId,
                               final String orderSerial,
                               final String productType,
                               final String checkUrl,
                               final String skuType,
                               final String strJson) {
        // The purchase, consume flag, sku type and extra JSON are captured in
        // LocalPurchaseCallback, which acts once the notification returns a result.
        NotifyClient.notifyPay(appContext,
            orderAccId,
            gpOrderId,
            orderSerial,
            productType,
            checkUrl,
            new LocalPurchaseCallback(strJson, gpOrderId, isConsumeAfter, purchase, skuType));
    }

    public static void connectAndQuerySkus(final Context context, final String skuNameList, final ProductDetailsCallback callback) {
        ensureBillingClient(context);
        // When already connected, the in-app query runs at once with ProductDetailsForwarder as
        // its callback. Otherwise the connection is made first through ConnectAndPayListener,
        // which chains a subscription query after the in-app one.
        if (billingClient.isReady()) {
            querySkuDetails(context, skuNameList, BillingClient.SkuType.INAPP, null, new ProductDetailsForwarder(context, skuNameList, callback));
        } else {
            billingClient.startConnection(new ConnectAndPayListener(context, skuNameList, callback));
        }
    }

    public static void querySkuDetails(Context context, String productId, final String productType, final List<ProductDetails> skuDetailsResult, final ProductDetailsCallback callback) {
        DebugLog.log("GooglePlayPay", "querySkuDetail skuType=" + productType);

        ensureBillingClient(context);

        // A comma list such as "a,b" becomes two product entries of the same type, and a single id
        // becomes one entry.
        String[] auxSkuIds = productId.split(",");
        List<String> skuIds = new ArrayList();

        if (auxSkuIds != null && auxSkuIds.length > 0) {
            for (String id : auxSkuIds) {
                skuIds.add(id);
            }
        } else {
            skuIds.add(productId);
        }

        List<QueryProductDetailsParams.Product> skuList = new ArrayList();
        for (String id : skuIds) {
            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(productType).build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();

        // skuDetailsResult is the list built by an earlier query, or null. ProductDetailsListener
        // appends the new results to it before calling back.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsListener(skuDetailsResult, callback));
    }

    public static void onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data) {
        // Only logs; no purchase handling depends on activity results.
        DebugLog.log("GooglePlayPay", "onActivityResult:" + "requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    public static void endConnection(final Context context) {
        if (billingClient != null) {
            // Nulling the field lets the next ensureBillingClient build a fresh client.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public static void resumeUnfinishedOrders(final Context context) {
        appContext = context;
        // Orders still marked paid locally are sent for verification again with no Purchase object
        // and consumeAfter false. LocalPurchaseCallback reports their result but never consumes
        // them.
        final List<LocalOrder> orders = LocalOrderStore.queryPaid();
        if (orders != null && orders.size() > 0) {
            for (LocalOrder o : orders) {
                verifyPurchase(null,
                    false,
                    o.getCheckUrl(),
                    o.getCooOrderSerial(),
                    o.getOrderSerial(),
                    o.getPurchaseData(),
                    o.getPurchaseSign(),
                    "",
                    o.getExtraInfo()
                );
            }
        }
        isIdle = true;

        ensureBillingClient(context);
        // Both product types are swept, so paid consumables and unacknowledged subscriptions from
        // earlier flows reach verification.
        if (billingClient.isReady()) {
            queryPurchases(BillingClient.SkuType.INAPP);
            queryPurchases(BillingClient.SkuType.SUBS);
        } else {
            // PostOrderConnectListener runs the same two sweeps once the connection is made.
            billingClient.startConnection(new PostOrderConnectListener());
        }
    }

    // Order serial comes from the developer payload or the obfuscated profile id, else the current order code.
    static String getOrderSerial(Purchase purchase) {
        if (purchase != null) {
            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                return purchase.getDeveloperPayload();
            } else if (purchase.getAccountIdentifiers() != null) {
                return purchase.getAccountIdentifiers().getObfuscatedProfileId();
            } else {
                return orderCode;
            }
        } else {
            return orderCode;
        }
    }

    public static void setPayCallback(final StringCallback callback) {
        // Only one callback is kept; a later call replaces the earlier one.
        payCallback = callback;
    }

    static void startPayInner(final Context context, final ChargeData chargeData) {
        try {
            // Any exception while parsing, including one from a null ChargeData or charge info,
            // ends in the catch below as a Fail result with code -1.
            PayParams payParams = new PayParams(chargeData.getChargeInfo().getPayParams());
            productId = payParams.getProductId();
            orderCode = payParams.getOrderCode();
            productType = payParams.getProductType();

            checkUrl = payParams.getCheckUrl();
            accountId = payParams.getAccountId();
            extraInfo = chargeData.getExtraInfo();
            DebugLog.log("GooglePlayPay", "pay->productId=" + productId +
                "&orderCode=" + orderCode +
                "&productType=" + productType +
                "&accountId=" + accountId +
                "&checkUrl=" + checkUrl

            );

            // Validation happens after the statics are written, so an invalid order still replaces
            // the previous order's values.
            if (payParams.isInvalid()) {
                PayCallbacks.notifyResult(PayState.Fail, 0, "Parameter error:productId or orderCode is empty");
                return;
            }
            ensureBillingClient(context);
            // Owned purchases are checked before buying, so a matching owned item is verified or
            // consumed before the billing flow opens.
            if (billingClient.isReady()) {
                queryUnconsumedPurchases();
            } else {
                billingClient.startConnection(new PayConnectListener());
            }
        } catch (Exception e) {
            // The exception message becomes the Fail text; it is null for exceptions created
            // without a message.
            PayCallbacks.notifyResult(PayState.Fail, -1, e.getMessage());
        }
    }

    static void queryInitialPurchases() {
        queryUnconsumedPurchases();
    }

    /**
     * Maps billing response codes to localized messages, and codes not listed keep the fallback
     * text. For example, 3 shares the service-unavailable string with 2, and 5 falls through to
     * the service-error string of 6.
     */
    static String getErrorMessage(int responseCode) {
        String msg = "UNKOWN ERROR";
        switch (responseCode) {
            case -3:
                msg = getStringRes(Res$string.nd_pay_play_service_time_out);
                break;
            case -2:
                msg = getStringRes(Res$string.nd_pay_play_feature_not_supported);
                break;
            case -1:
                msg = getStringRes(Res$string.nd_pay_play_service_disconnected);
                break;
            case 0:
                msg = "OK";
                break;
            case 1:
                msg = getStringRes(Res$string.nd_pay_play_canceled);
                break;
            case 2:
            case 3:
                msg = getStringRes(Res$string.nd_pay_play_service_unavailable);
                break;
            case 4:
                msg = getStringRes(Res$string.nd_pay_play_item_unavailable);
                break;
            case 5:

            case 6:
                msg = getStringRes(Res$string.nd_pay_play_service_error);
                break;
            case 7:
                msg = getStringRes(Res$string.nd_pay_play_item_already_owned);
                break;
            case 8:
                msg = getStringRes(Res$string.nd_pay_play_item_not_owned);
                break;

            default:
                break;
        }
        return msg;
    }

    static void updateOrderPaid(final String gpOrderId, final String orderSerial, final String orginalJson, final String sign) {
        DebugLog.log("GooglePlayPay", "updateOrderPaid->orderSerial=" + orderSerial + ",gpOrderId=" + gpOrderId);
        // Writes pay state 1 with the Play order id, purchase JSON and signature, so the order is
        // recorded as paid before verification starts.
        LocalOrderStore.updatePaid(gpOrderId, orderSerial, orginalJson, sign, 1);
    }

    static void postLocalPayOrderItemInner(final Context context,
                                           final Purchase purchase,
                                           final boolean isConsume,
                                           final String skyType) {
        // A null purchase ends processing and frees the busy flag.
        if (purchase == null) {
            isIdle = true;
            return;
        }
        DebugLog.log("GooglePlayPay", "postLocalPayOrderItemInner->orderSerial=" + getOrderSerial(purchase));
        // The local order is looked up by the serial from getOrderSerial. Without a stored order
        // there is nothing to verify, and the purchase is not sent on here.
        LocalOrder order = LocalOrderStore.queryOrder(getOrderSerial(purchase));
        if (order != null) {
            verifyPurchase(purchase,
                isConsume,
                order.getCheckUrl(),
                order.getCooOrderSerial(),
                order.getOrderSerial(),
                order.getPurchaseData(),
                order.getPurchaseSign(),
                skyType,
                order.getExtraInfo());
        } else {
            isIdle = true;
            DebugLog.log("GooglePlayPay", "postLocalPayOrderItemInner->order is null");
        }
    }

    static void launchBillingFlow(final Context context,
                                  final String productId,
                                  final String skuType,
                                  final String orderCode,
                                  final String accountId,
                                  final String strJson) {
        // Does nothing when no client exists.
        if (billingClient != null) {
            try {
                DebugLog.log("GooglePlayPay", "launchBillingFlow->sku=" + productId +
                    ",skuType=" + skuType +
                    ",orderCode=" + orderCode +
                    ",accountId=" + accountId
                );
                // Uses the older SkuDetails query for a single product id. SkuDetailsListener
                // receives the details along with the order code, account id, context and extra
                // JSON.
                List<String> skuList = new ArrayList<>();
                skuList.add(productId);
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList).setType(skuType).build();
                billingClient.querySkuDetailsAsync(
                    skuDetailsParams,
                    new SkuDetailsListener(
                        orderCode,
                        strJson,
                        accountId,
                        context,
                        productId));
            } catch (Exception e) {
                // Exceptions while building or sending the query are only printed, so the caller
                // gets no pay result from this path.
                e.printStackTrace();
            }
        }
    }

    static void markBusy() {
        isIdle = false;
    }

    static void markIdle() {
        isIdle = true;
    }

    /**
     * Called after a successful verification, so resumeUnfinishedOrders no longer finds the order
     * in LocalOrderStore.
     */
    static void removeLocalOrder(final String orderSerial) {
        DebugLog.log("GooglePlayPay", "removeLocalOrder->orderSerial=" + orderSerial);
        LocalOrderStore.delete(orderSerial);
    }

    static void saveLocalOrder(final String gpOrderId,
                               final String orderSerial,
                               final String sku,
                               final String skyType,
                               final int state,
                               final String strJson) {

        DebugLog.log("GooglePlayPay", "saveLocalOrder->orderSerial=" + orderSerial + ",gpOrderId=" + gpOrderId);
        // The Play order id is stored in cooOrderSerial, the sku in purchaseData and the sku type
        // in purchaseSign. checkUrl comes from the current static value, not from a parameter.
        LocalOrder order = new LocalOrder();
        order.setCooOrderSerial(gpOrderId);
        order.setOrderSerial(orderSerial);
        order.setPurchaseData(sku);
        order.setPurchaseSign(skyType);
        order.setCheckUrl(checkUrl);
        order.setPayState(state);
        order.setExtraInfo(strJson);
        LocalOrderStore.insert(order);
    }
}
