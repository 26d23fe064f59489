/*
 * Adapts HttpCallback to an Android Handler, so that results produced on the HTTP worker thread
 * are handed to the handler's looper thread as Messages.
 */
package com.nd.paysdk.googlepay.billing;

import android.os.Handler;
import android.os.Message;

import com.nd.paysdk.googlepay.net.HttpCallback;

// Forwards the HTTP result to the handler: what = 1 on success, 0 on error.
final class HttpResponseHandler implements HttpCallback {
    final Handler handler;

    HttpResponseHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(byte[] bArr) {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        String str = new String(bArr);
        Message message = new Message();
        message.what = 1;
        message.obj = str;
        // This only queues the message; handleMessage runs later on the looper the handler was
        // built with.
        this.handler.sendMessage(message);
    }

    @Override
    public final void onError(String str) {
        Message message = new Message();
        message.what = 0;
        message.obj = str;
        this.handler.sendMessage(message);
    }
}
