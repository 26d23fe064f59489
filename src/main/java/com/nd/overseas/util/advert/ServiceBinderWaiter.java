/*
 * Turns the asynchronous ServiceConnection callback into a blocking call: onServiceConnected drops
 * the binder into a one-slot queue, and takeBinder waits on that queue.
 */
package com.nd.overseas.util.advert;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class ServiceBinderWaiter implements ServiceConnection {

    boolean bound = false;

    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    /**
     * Single use per instance: a second call throws IllegalStateException, even while the first is
     * still waiting.
     */
    public IBinder takeBinder() throws InterruptedException {
        if (bound) {
            throw new IllegalStateException();
        }

        bound = true;
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // put blocks if a binder is already queued and not yet taken.
            binderQueue.put(service);
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
