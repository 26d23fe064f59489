/*
 * Runnable that opens the url in a new WebDialog on the given context; the dialog is shown before
 * the page starts loading into it.
 */
package com.nd.paysdk.webpay;

import android.content.Context;

import com.nd.paysdk.webpay.mvp.view.WebDialog;

final class OpenUrlTask implements Runnable {
    final WebPayment outer;
    final Context context;
    final String url;
    OpenUrlTask(WebPayment outer, Context context, String url){
        this.outer = outer;
        this.context = context;
        this.url = url;
    }

    @Override
    public final void run() {
        WebDialog dialog = new WebDialog(context);
        dialog.show();
        dialog.loadUrl(url);
    }
}
