/*
 * Positive-button listener for the save-success alert. Its onClick does nothing, so pressing the
 * button only dismisses the alert.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.DialogInterface;

final class SaveSuccessClickListener implements DialogInterface.OnClickListener {
    private final SaveSuccessDialogRunnable successDialogRunnable;

    SaveSuccessClickListener(SaveSuccessDialogRunnable successDialogRunnable) {
        this.successDialogRunnable = successDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
