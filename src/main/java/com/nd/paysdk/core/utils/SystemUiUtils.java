/*
 * Sets system UI visibility flags on a window's decor view and installs a listener that reapplies
 * them on every visibility change. A positive value is used as given. A value of -1 builds an
 * immersive fullscreen value instead, and zero or any other negative value does nothing.
 */
package com.nd.paysdk.core.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemUiUtils {

    @SuppressLint("InlinedApi")
    public static void applySystemUiFlags(Window window, int flags) {

        if (flags > 0) { //固定flag
            window.getDecorView().setSystemUiVisibility(flags);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(window, flags));
        } else if (flags == -1) { //恢复沉浸式状态
            // Starts from zero so the -1 sentinel contributes no bits to the built value.
            flags = 0;
            // API 19 and above also get translucent navigation and both immersive bits; older
            // versions get only the layout, fullscreen and hide flags.
            if (Build.VERSION.SDK_INT >= 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                flags |= (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            int newFlag = flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // clears SYSTEM_UI_FLAG_LAYOUT_STABLE and the sign bit
            newFlag = newFlag & 0x7ffffeff;

            window.getDecorView().setSystemUiVisibility(newFlag);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiRestoreListener(window, newFlag));
        }
    }

}
