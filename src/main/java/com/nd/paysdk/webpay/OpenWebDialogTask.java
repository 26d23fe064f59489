/*
 * Opens a WebDialog and loads the PaymentUrl field from a parsed JSON parameter object; WebPayment
 * runs it on the UI thread. A missing PaymentUrl loads an empty string.
 */
package com.nd.paysdk.webpay;

import android.content.Context;

import com.nd.paysdk.webpay.mvp.view.WebDialog;

import org.json.JSONObject;

final class OpenWebDialogTask implements Runnable {
    final WebPayment outer;
    final Context context;
    final JSONObject params;
    OpenWebDialogTask(WebPayment outer, Context context, JSONObject params){
        this.outer = outer;
        this.context = context;
        this.params = params;
    }

    @Override
    public final void run() {
        WebDialog dialog = new WebDialog(context);
        dialog.show();
        dialog.loadUrl(params.optString("PaymentUrl", ""));
    }
}
