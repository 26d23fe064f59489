package com.nd.paysdk.googlepay.billing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * Keeps the context and charge data of the current payment in static fields, so only one payment
 * is tracked at a time.
 */
public final class PayCallbacks {
    private static ChargeData chargeData;
    private static Context context;

    /**
     * Both fields are stored even when the charge data is rejected. A null or failed response is
     * reported with error code -1.
     */
    public static void handleChargeResult(Context context2, ChargeData chargeData2) {
        context = context2;
        chargeData = chargeData2;
        if (chargeData2 == null || chargeData2.getErrorCode() != 0 || chargeData.getChargeInfo() == null) {
            if (chargeData == null || TextUtils.isEmpty(chargeData.getMsg())) {
                notifyResult(PayState.Fail, -1, "Data parsing failure");
            } else {
                notifyResult(PayState.Fail, -1, chargeData2.getMsg());
            }
        } else {
            GooglePayHelper.startPay(context2, chargeData);
        }
    }

    public static void onActivityResult(int i, int i2, Intent intent) {
        DebugLog.log("HW_PayManager", "onActivityResult:requestCode=" + i + ",resultCode=" + i2);
        // A result that arrives with no stored payment only ends the billing connection and clears
        // state.
        if (chargeData == null || context == null) {
            reset();
        } else {
            GooglePayHelper.onActivityResult(context, i, i2, intent);
        }
    }

    public static void notifyResult(PayState payState, int i, String str) {
        // Results are always delivered on the UI thread, whichever thread calls this.
        ThreadUtils.runOnUiThread(new ResultPoster(payState, i, str));
    }

    public static void reset() {
        GooglePayHelper.endConnection(context);
        context = null;
        chargeData = null;
    }
}
