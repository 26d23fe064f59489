/*
 * Runs one extra action on the UI thread. It loads the channel through the manager and hands it
 * the intent, together with an ExtraActionCallback that relays the result. That callback and
 * LoginAccessCallback read back the fields stored here.
 */
package com.nd.union.internal;

import android.content.Context;
import android.content.Intent;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;

class ExtraActionRunnable implements Runnable {
    final SdkManager sdkManager;
    final Intent intent;
    final UnionCallback callback;
    final Context context;

    ExtraActionRunnable(SdkManager sdkManager, Intent intent, UnionCallback callback, Context context) {
        this.sdkManager = sdkManager;
        this.intent = intent;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        intent.getAction();
        UnionCallback call = new ExtraActionCallback(this);
        IGameSDK sdk = sdkManager.getSdk(context);
        // When no channel loads, the wrapper reports -2 at once.
        if (sdk== null) {
            call.setMessage("sdk channel implementation not found");
            call.callback(-2, null);
            return;
        }
        sdk.extraAction(context, intent, call);
    }
}
