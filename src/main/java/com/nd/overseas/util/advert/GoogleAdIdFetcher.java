/*
 * Fetches the device's advertising identifier by binding to the Google Play services identifier
 * service, reading the id from its binder, and handing the result to a callback. The work runs on
 * the calling thread. It refuses the main thread, checks that the Play Store package is installed,
 * and arms a 3000 ms timer. It then binds, blocks in ServiceBinderWaiter until the binder arrives,
 * reads through AdIdReader and unbinds. Each failure path reports an empty string rather than
 * throwing.
 */
package com.nd.overseas.util.advert;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.overseas.util.LogDebug;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleAdIdFetcher {

    /**
     * Receives the id, or an empty string when none could be read; within one fetchAdId call it is
     * invoked at most once.
     */
    public interface AdIdCallback {

        public void onAdIdReady(String advId);
    }

    public static void fetchAdId(final Context context, final AdIdCallback callback) {

        // Waiting for the service binder blocks, so a call on the main looper is turned away
        // before any binding starts.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogDebug.w("GoogleAdId", "Cannot call in the main thread, You must call in the other thread", context);

            callback.onAdIdReady("");
            return;
        }

        Intent intent;
        try {
            // getPackageInfo throws when the Play Store package is absent, which lands in the
            // catch below and reports an empty string.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);

            intent = new Intent("com.google.android.gms.ads.identifier.service.START");

            intent.setPackage("com.google.android.gms");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onAdIdReady("");
            }
            return;
        }

        // Whichever comes first, the timeout or the service's answer, is the one the callback hears.
        final AtomicBoolean answered = new AtomicBoolean();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Firing only answers the callback; it does not interrupt the blocked takeBinder
                // call below.
                if (callback != null && answered.compareAndSet(false, true)) {
                    LogDebug.d("GoogleAdId", "GoogleAdId time out return null", context);
                    callback.onAdIdReady("");
                }
            }
        }, 3000);

        final ServiceBinderWaiter waiter = new ServiceBinderWaiter();
        try {
            if (context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                try {
                    // takeBinder blocks until onServiceConnected delivers the binder.
                    AdIdReader provider = new AdIdReader(waiter.takeBinder());
                    final String advertisingId = provider.read();
                    LogDebug.d("GoogleAdId", "GoogleAdId success", context);
                    timer.cancel();
                    if (callback != null && answered.compareAndSet(false, true)) {
                        callback.onAdIdReady(advertisingId);
                    }
                } catch (Exception e) {
                    timer.cancel();
                    if (callback != null && answered.compareAndSet(false, true)) {
                        callback.onAdIdReady("");
                    }
                } finally {
                    // Runs whether reading succeeded or failed, so an established connection is
                    // always released.
                    context.unbindService(waiter);
                }
            } else {
                timer.cancel();
                if (callback != null && answered.compareAndSet(false, true)) {
                    callback.onAdIdReady("");
                }
            }
        } catch (Exception e) {
            timer.cancel();
            if (callback != null && answered.compareAndSet(false, true)) {
                callback.onAdIdReady("");
            }
        }
    }
}
