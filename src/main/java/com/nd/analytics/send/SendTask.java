/*
 * Wraps one DefaultSendStrategy.doSend call in a Runnable so it can run on another thread, using
 * the context and callback captured at construction.
 */
package com.nd.analytics.send;

import android.content.Context;
import com.nd.analytics.net.http.request.SendCallback;

class SendTask implements Runnable {

    final DefaultSendStrategy strategy;
    final Context context;
    final SendCallback callback;

    SendTask(DefaultSendStrategy strategy, Context context, SendCallback callback) {
        this.strategy = strategy;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.strategy.doSend(context, callback);
    }
}
