/*
 * A Runnable that reports one payment result. It logs state, code and message as a query-style
 * string and passes them to InnerPay.onComplete.
 */
package com.nd.paysdk.googlepay.billing;

import android.util.Log;

import com.nd.paysdk.core.InnerPay;
import com.nd.paysdk.googlepay.net.DebugLog;
import com.nd.paysdk.model.PayState;

final class ResultPoster implements Runnable {
    final int errorCode;
    final String message;
    final PayState state;

    ResultPoster(PayState payState, int errorCode, String message) {
        this.state = payState;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public final void run() {
        // state must be non-null, because toString is called on it.
        String str = "payState=" + this.state.toString() + "&errorCode=" + this.errorCode + "&msg=" + this.message;
        Log.d("HW_PayManager", str);
        // errorCode is passed twice, as an int and as its decimal text, for example -1 and "-1".
        InnerPay.onComplete(this.state, this.errorCode, String.valueOf(this.errorCode), this.message);
        DebugLog.log("HW_PayManager", str);
    }
}
