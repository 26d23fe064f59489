/*
 * Shows an alert on the SaveImageTask dialog's context, with the nd_sava_qrcode_success_tips
 * message and a single nd_pay_ok button. SaveImageTask posts this only after a non-empty save
 * path.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.AlertDialog;

import com.nd.paysdk.r.Res;

final class SaveSuccessDialogRunnable implements Runnable {
    private final SaveImageTask saveImageTask;

    SaveSuccessDialogRunnable(SaveImageTask saveImageTask) {
        this.saveImageTask = saveImageTask;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(this.saveImageTask.dialog.getContext()).setMessage(Res.string.nd_sava_qrcode_success_tips).setPositiveButton(Res.string.nd_pay_ok, new SaveSuccessClickListener(this)).show();
    }
}
