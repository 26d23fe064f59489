/*
 * Delivers one payment result to the stored callback, posted to the UI thread by
 * PayManager.notifyResult. A non-empty channel error code is first written into the shared charge
 * info. The callback then receives that charge info, which may be null, with the state, code and
 * message. With no callback set, for example after onDestroy, the result is dropped.
 */
package com.nd.paysdk.core.pay;

import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.model.PayState;

final class PayResultTask implements Runnable {
    final PayState payState;
    final int errorCode;
    final String msg;
    final String channelErrorCode;

    PayResultTask(PayState payState, int errorCode, String msg, String channelErrorCode) {
        this.payState = payState;
        this.errorCode = errorCode;
        this.msg = msg;
        this.channelErrorCode = channelErrorCode;
    }

    @Override
    public final void run() {
        if (PayManager.payCallback != null) {
            Log.d("ndpaysdk", "支付结果回调:payState=" + this.payState + ",errorCode=" + this.errorCode + ",msg=" + this.msg);
            if (PayManager.chargeInfo != null && !TextUtils.isEmpty(this.channelErrorCode)) {
                PayManager.chargeInfo.setChannelErrorCode(this.channelErrorCode);
            }

            PayManager.payCallback.onComplete(PayManager.chargeInfo, this.payState, this.errorCode, this.msg);
        }

    }
}
