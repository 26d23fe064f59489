/*
 * Holds a window and a flag value and writes that value back to the decor view on each system UI
 * visibility change. SystemUiUtils installs it for positive flag values.
 */
package com.nd.paysdk.core.utils;

import android.view.View;
import android.view.Window;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final Window window;
    final int flags;

    SystemUiVisibilityListener(Window window, int flags) {
        this.window = window;
        this.flags = flags;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
