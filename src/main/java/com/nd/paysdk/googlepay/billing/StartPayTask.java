/*
 * Carries the pay request onto the UI thread and hands it to startPayInner there.
 */
package com.nd.paysdk.googlepay.billing;

import android.content.Context;

import com.nd.paysdk.model.ChargeData;

final class StartPayTask implements Runnable {
    final Context context;
    final ChargeData chargeData;

    StartPayTask(final Context context, final ChargeData chargeData) {
        this.context = context;
        this.chargeData = chargeData;
    }

    @Override
    public final void run() {
        GooglePayHelper.startPayInner(context, chargeData);
    }
}
