/*
 * Writes a fixed system UI visibility value back to a window's decor view on every visibility
 * change, ignoring the visibility the system reports.
 */
package com.nd.paysdk.core.utils;

import android.view.View;
import android.view.Window;

final class SystemUiRestoreListener implements View.OnSystemUiVisibilityChangeListener {
    final Window window;
    final int flags;

    SystemUiRestoreListener(Window window, int flags) {
        this.window = window;
        this.flags = flags;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
