/*
 * Runnable that calls showLoading on the WebDialog it was built with.
 */
package com.nd.paysdk.webpay.mvp.view;

final class WebDialogRunnable implements Runnable {
    private final WebDialog dialog;

    WebDialogRunnable(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.showLoading();
    }
}
