/*
 * Runs on a worker thread queued by PayManager.startPay. It checks the charge, then either records
 * its channel and component in PayManager and calls performPay, or reports a failure.
 */
package com.nd.paysdk.core.pay;

import android.content.Context;
import android.text.TextUtils;

import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.r.Res;

final class ChargeTask implements Runnable {
    final ChargeData chargeData;
    final Context context;

    ChargeTask(ChargeData chargeData, Context context) {
        this.chargeData = chargeData;
        this.context = context;
    }

    @Override
    public final void run() {
        if (this.chargeData != null) {
            // A charge is usable only with error code 0 and non-null charge info. Otherwise its
            // own message is reported with error code -1, or a generic invalid-data string if that
            // message is empty.
            if (this.chargeData.getErrorCode() == 0 && this.chargeData.getChargeInfo() != null) {
                // currentChannel and currentComponent are set before performPay because performPay
                // resolves the payment from them.
                PayManager.currentChannel = this.chargeData.getChargeInfo().getChannel();
                PayManager.currentComponent = this.chargeData.getChargeInfo().getComponent();
                PayManager.performPay(this.context, this.chargeData);
            } else {
                String msg = this.chargeData.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = this.context.getApplicationContext().getString(Res.string.nd_pay_charge_data_invalid);
                }

                PayManager.notifyResult(PayState.Fail, -1, "", msg);
            }
        } else {
            PayManager.notifyResult(PayState.Fail, -1, "", this.context.getApplicationContext().getString(Res.string.nd_pay_charge_data_invalid));
        }

    }
}
