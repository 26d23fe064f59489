/*
 * Runs the delayed retry from OrderQueryCallback, repeating PayBridge.queryOrderStatus with that
 * callback's context, pay callback, charge and pay info, but always passing Unpay, so a later
 * final failure reports Unpay, not Cancel.
 */
package com.nd.overseas.internal;

import android.content.Context;

import com.nd.overseas.r.Res;
import com.nd.overseas.util.LanguageUtils;
import com.nd.paysdk.model.PayState;

class QueryRetryTask implements Runnable {
    final OrderQueryCallback owner;

    QueryRetryTask(final OrderQueryCallback parent) {
        owner = parent;
    }

    @Override
    public void run() {
        final OrderQueryCallback callback = owner;
        final Context context = callback.context;
        PayBridge.queryOrderStatus(context, callback.payCallBack, callback.chargeInfo, callback.payInfo, PayState.Unpay, callback.requestCode, LanguageUtils.getString(context, Res.string.nd_pay_result_unpay));
    }
}
