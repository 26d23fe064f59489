/*
 * Supplies a shared DefaultSendStrategy and declares the send operation that takes a context, an
 * all-logs flag and a callback.
 */
package com.nd.analytics.send;

import android.content.Context;
import com.nd.analytics.net.http.request.SendCallback;

public abstract class SendStrategy {

    private static SendStrategy instance;

    /**
     * Creates the DefaultSendStrategy on the first call and returns that same object afterwards.
     */
    public static SendStrategy getInstance() {
        if (instance == null) {
            instance = new DefaultSendStrategy();
        }
        return instance;
    }

    public abstract int send(Context context, boolean isAllLogsSent, SendCallback sendCallback);


}
