/*
 * Runnable that calls hideLoading on the dialog held by the given JsBridge when run.
 */
package com.nd.paysdk.webpay.mvp.view;

final class DelegatingRunnableC implements Runnable {
    private final JsBridge host;

    DelegatingRunnableC(JsBridge host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.dialog.hideLoading();
    }
}
