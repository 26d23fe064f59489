/*
 * On API 16+, removes LAYOUT_STABLE from the dialog's captured flags and writes the result to the
 * host activity's decor view, so both the activity and the snapshot BaseDialog later mirrors drop
 * stable layout.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;

final class SystemUiRunnable implements Runnable {
    final BaseDialog dialog;
    final Activity activity;

    SystemUiRunnable(BaseDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (Build.VERSION.SDK_INT >= 16) {
            dialog.systemUiFlags = dialog.systemUiFlags & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(dialog.systemUiFlags);
        }
    }
}
