/*
 * Turns billing success and failure strings into result bundles holding a success flag and the
 * data. Each bundle is posted to the UI thread, where a runnable hands it to the extra-action
 * callback.
 */
package com.nd.paysdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.nd.paysdk.IExtraActionCallBack;
import com.nd.paysdk.googlepay.billing.StringCallback;

final class PayResultListener implements StringCallback {
    final Context context;
    final IExtraActionCallBack callback;

    /**
     * The context must be an Activity, since both callbacks cast it in order to post onto its UI
     * thread.
     */
    PayResultListener(Context context, IExtraActionCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String data) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", true);
        bundle.putString("data", data);
        ((Activity)context).runOnUiThread(new SuccessCallbackRunnable(this, bundle));
    }

    @Override
    public final void onFailure(String data) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", false);
        bundle.putString("data", data);

        ((Activity)context).runOnUiThread(new FailureCallbackRunnable(this, bundle));
    }
}
