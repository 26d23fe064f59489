/*
 * Static entry point for host apps: every method forwards its arguments unchanged to the
 * NDBrowserCore singleton and returns its result, so hosts can init, launch, register logic
 * handlers, close and forward Activity results through this one class.
 */
package com.nd.browser.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.browser.inner.NDBrowserCore;
import com.nd.browser.logic.LogicHandler;

public class NDBrowser {
    public static void init(Context context) {
        NDBrowserCore.getInstance().init(context);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NDBrowserCore.getInstance().onActivityResult(activity,requestCode, resultCode, data);
    }

    /**
     * Forwards to the core's separate two-argument launch rather than passing a null Config.
     */
    public static void launch(Context context, String url) {
        NDBrowserCore.getInstance().launch(context, url);
    }

    /**
     * Same as the four-argument launch with a null callback.
     */
    public static void launch(Context context, String url, Config config) {
        NDBrowserCore.getInstance().launch(context, url, config, null);
    }

    public static void launch(Context context, String url, Config config, BwCallback callback) {
        NDBrowserCore.getInstance().launch(context, url, config, callback);
    }

    public static void registerLogic(String methodName, LogicHandler logicHandler) {
        NDBrowserCore.getInstance().registerLogic(methodName, logicHandler);
    }

    public static void close() {
        NDBrowserCore.getInstance().close();
    }


    public static String getX5CrashInfo(Context context) {
        return NDBrowserCore.getInstance().getX5CrashInfo(context);
    }
}
