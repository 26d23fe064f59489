/*
 * Runnable that calls showLoading on the dialog held by the given JsBridge when run.
 */
package com.nd.paysdk.webpay.mvp.view;

final class DelegatingRunnableB implements Runnable {
    private final JsBridge host;

    DelegatingRunnableB(JsBridge host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.dialog.showLoading();
    }
}
