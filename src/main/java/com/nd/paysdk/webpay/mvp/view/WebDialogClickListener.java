/*
 * Dialog button listener that ignores which button was pressed and calls finishPay on the
 * WebDialog it was built with.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.DialogInterface;

final class WebDialogClickListener implements DialogInterface.OnClickListener {
    private final WebDialog dialog;

    WebDialogClickListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.finishPay();
    }
}
