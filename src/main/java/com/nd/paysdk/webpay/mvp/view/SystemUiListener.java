/*
 * Writes a fixed set of system UI flags back to the window's decor view whenever the system
 * reports a visibility change, undoing bars that appear; BaseDialog.onCreate supplies the flags.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.os.Build;
import android.view.View;
import android.view.Window;

final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    final BaseDialog dialog;
    final Window window;
    final int flags;

    SystemUiListener(BaseDialog baseDialog, Window window, int flags) {
        this.dialog = baseDialog;
        this.window = window;
        this.flags = flags;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (Build.VERSION.SDK_INT > 11) {
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
