package com.nd.overseas.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.overseas.sdk.NdCallbackListener;

/**
 * The SDK's toasts.
 */
public class NdToast {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Shows the server's message of a request, or the given text when the server sent none.
     */
    public static void httpToast(Context context, NdCallbackListener<?> listener, int defaultResId) {
        String message = listener.getResult();
        showToast(context, TextUtils.isEmpty(message) ? context.getString(defaultResId) : message);
    }
}
