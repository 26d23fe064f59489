/*
 * Shows the invalid-checksum alert; checkSumIsValid posts this runnable to the main looper because
 * Android dialogs must be shown on the UI thread.
 */
package com.nd.union.request;

import android.content.Context;

import com.nd.union.R;
import com.nd.union.view.AlertDialog;

class ChecksumDialogRunnable implements Runnable {
    final Context context;
    /**
     * Passed on to ChecksumDialogCallback, which exits the app on confirm when this is true.
     */
    final boolean exitOnConfirm;

    ChecksumDialogRunnable(Context context, boolean exitOnConfirm) {
        this.context = context;
        this.exitOnConfirm = exitOnConfirm;
    }

    public void run() {
        new AlertDialog(this.context, R.string.nd_union_load_config_checksum_invalid, new ChecksumDialogCallback(this)).show();
    }
}
