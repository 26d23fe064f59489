/*
 * Runnable that calls loadLibs on the CipherDataHelper for its context. StatDispatcher.prepare
 * submits it through ThreadUtils.runOnSubThread.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.storage.CipherDataHelper;

class DbFlushTask implements Runnable {

    final Context context;

    DbFlushTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        CipherDataHelper.getInstance(context).loadLibs();
    }
}
