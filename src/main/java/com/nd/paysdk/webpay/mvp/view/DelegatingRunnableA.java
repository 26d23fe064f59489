/*
 * Runnable that calls finishPay on the dialog held by the given JsBridge when run.
 */
package com.nd.paysdk.webpay.mvp.view;

final class DelegatingRunnableA implements Runnable {
    private final JsBridge host;

    DelegatingRunnableA(JsBridge host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.dialog.finishPay();
    }
}
