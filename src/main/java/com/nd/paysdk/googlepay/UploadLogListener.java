/*
 * Holds the context and extra-action callback passed in when GooglePayment handles
 * setNotifyUploadLogListener and registers this object with LogConfig.
 */
package com.nd.paysdk.googlepay;

import android.content.Context;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.googlepay.marker.Marker;

final class UploadLogListener implements Marker {
    final Context context;
    final IExtraActionCallBack callback;

    UploadLogListener(Context context, IExtraActionCallBack callback) {
        this.context = context;
        this.callback = callback;
    }
}
