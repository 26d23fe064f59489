/*
 * Lets a window's content extend into the display cutout. From API 28 it sets the platform
 * layoutInDisplayCutoutMode and returns; on older versions it first tries a vendor LayoutParamsEx
 * class by reflection and, if that throws, a vendor addExtraFlags method on Window. Each
 * reflective failure is only logged, so on devices without either API the window is left
 * unchanged.
 */
package com.nd.browser.util;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchUtil {
    private static final String TAG = "NotchUtil";

    /**
     * A null window is a no-op; success on any branch returns before the next is tried.
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }
        /**
         * 9.0 刘海屏
         */
        if (Build.VERSION.SDK_INT >= 28) {
            final WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content draw into a cutout on the short edges in both portrait and
            // landscape.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Edits to the params only take effect once they are passed back through
            // setAttributes.
            window.setAttributes(lp);
            return;
        }
        /**
         * 非9.0 刘海屏
         */
        try {
            final WindowManager.LayoutParams lp = window.getAttributes();
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // The wrapper is built around the window's own LayoutParams object, so addHwFlags acts
            // on lp.
            Object layoutParamsExObj = con.newInstance(lp);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
            return;
        } catch (Exception e) {
            Log.e(TAG, "hw add notch screen flag api error");
        }

        try {
            // Reached only below API 28 after the LayoutParamsEx path threw.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            // 小米刘海屏FLAG
            method.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
            Log.e(TAG, "xm add notch screen flag api error");
        }
    }

    /**
     * 华为刘海屏手机FLAG类
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;
}
