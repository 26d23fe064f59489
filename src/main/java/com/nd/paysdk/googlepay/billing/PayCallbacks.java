/*
 * Keeps the context and charge data of the current payment in static fields, from the start of a
 * charge until reset. handleChargeResult stores them and either reports failure or starts the
 * payment. onActivityResult forwards only while both are set. reset ends the billing connection
 * and clears them. Every result goes out through notifyResult.
 */
package com.nd.paysdk.googlepay.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.ThreadUtils;

public final class PayCallbacks {
    private static ChargeData chargeData;
    private static Context context;

    public static void handleChargeResult(Context context, ChargeData chargeData) {
        // The fields are set even when the charge fails, so they stay set until reset is called.
        PayCallbacks.context = context;
        PayCallbacks.chargeData = chargeData;
        if (chargeData == null || chargeData.getErrorCode() != 0 || chargeData.getChargeInfo() == null) {
            if (chargeData == null || TextUtils.isEmpty(chargeData.getMsg())) {
                // For example, a null chargeData, or one with errorCode 3 and an empty message,
                // ends here with errorCode -1.
                notifyResult(PayState.Fail, -1, "Data parsing failure");
            } else {
                notifyResult(PayState.Fail, -1, chargeData.getMsg());
            }
        } else {
            GooglePayHelper.startPay(context, chargeData);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.log("HW_PayManager", "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        // If either field is null, the result cannot be forwarded, so everything is cleared.
        if (chargeData == null || context == null) {
            reset();
        } else {
            GooglePayHelper.onActivityResult(context, requestCode, resultCode, intent);
        }
    }

    public static void notifyResult(PayState payState, int errorCode, String msg) {
        ThreadUtils.runOnUiThread(new ResultPoster(payState, errorCode, msg));
    }

    public static void reset() {
        // The connection is ended before context is nulled, because endConnection receives the
        // stored context.
        GooglePayHelper.endConnection(context);
        context = null;
        chargeData = null;
    }
}
