/*
 * Handles the confirm action of the invalid-checksum dialog that ChecksumDialogRunnable shows, and
 * ends the app only when that runnable was created with exitOnConfirm set.
 */
package com.nd.union.request;

import android.app.Activity;
import android.content.Context;

import com.nd.union.view.callback.AlertCallback;

class ChecksumDialogCallback implements AlertCallback {
    final ChecksumDialogRunnable outer;

    ChecksumDialogCallback(ChecksumDialogRunnable outer) {
        this.outer = outer;
    }

    public void confirm() {
        if (this.outer.exitOnConfirm) {
            if (this.outer.context instanceof Activity) {
                ((Activity) this.outer.context).finish();
            }

            // Runs after finish(), so an Activity context is closed first; a non-Activity context
            // just exits the process.
            System.exit(0);
        }

    }

    public boolean closable() {
        return true;
    }
}
