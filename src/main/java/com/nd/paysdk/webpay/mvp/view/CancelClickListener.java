/*
 * Button listener for the SSL error alert: any click cancels the pending SslErrorHandler request,
 * so the page with the failing certificate is not loaded.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogWebViewClient webViewClient;
    final SslErrorHandler handler;

    CancelClickListener(DialogWebViewClient webViewClient, SslErrorHandler handler) {
        this.webViewClient = webViewClient;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
