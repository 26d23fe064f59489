/*
 * Applies system UI visibility flags to a window and keeps them applied, because the decor view's
 * visibility listener writes the same flags back after every change. A positive value is used as
 * given, and -1 selects a fixed immersive full-screen set, with the immersive flags and
 * translucent navigation added only on KitKat or newer. Zero and any other negative value leave
 * the window untouched.
 */
package com.nd.browser.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenTool {

    public static void setWindowOption(final Window window, final int finalOptions) {
        if (finalOptions > 0) {
            // 设置指定FLAG
            window.getDecorView().setSystemUiVisibility(finalOptions);
            // A view holds a single visibility listener, so this replaces any listener set earlier
            // on the decor view.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 可见性变化时重新设定
                        window.getDecorView().setSystemUiVisibility(finalOptions);
                    }
                });
        } else if (finalOptions == -1) {
            // 沉浸式全屏
            int layout = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 等价于  android:windowTranslucentNavigation="true"
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                layout |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            // 清除 LAYOUT_STABLE 及最高位
            int options = (layout | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) & 0x7ffffeff;

            window.getDecorView().setSystemUiVisibility(options);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // 可见性变化时重新设定
                        window.getDecorView().setSystemUiVisibility(options);
                    }
                });
        }
    }
}
