/*
 * Shows a toast for a string resource by handing the context and id to NdToast.
 */
package com.nd.overseas.request.sdk;

import android.content.Context;

import com.nd.overseas.widget.NdToast;

/**
 * Toasts of the account forms.
 */
public class SdkToast {

    public static void show(Context context, int resId) {
        NdToast.showToast(context, resId);
    }
}
