/*
 * Passes a notify result to its NotifyListener on the looper it was built with, then logs the
 * result with both order serials.
 */
package com.nd.paysdk.googlepay.billing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nd.paysdk.googlepay.net.DebugLog;

final class NotifyHandler extends Handler {
    final String cooOrderSerial;
    final NotifyListener listener;
    final String orderSerial;

    NotifyHandler(Looper looper, NotifyListener notifyListener, String str, String str2) {
        super(looper);
        this.listener = notifyListener;
        this.orderSerial = str;
        this.cooOrderSerial = str2;
    }

    @Override
    public final void handleMessage(Message message) {
        // String.valueOf turns a null obj into "null" instead of throwing.
        String valueOf = String.valueOf(message.obj);
        // what is 1 on success or 0 on error, as set by HttpResponseHandler; obj is the response
        // body or the error text.
        this.listener.onResult(message.what, valueOf, this.orderSerial);
        DebugLog.log("Request", "notifyPay->result=" + valueOf + ",cooOrderSerial=" + this.cooOrderSerial + ",orderSerial=" + this.orderSerial);
    }
}
