package com.nd.union.util.advert;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.nd.overseas.util.advert.ServiceBinderWaiter;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * Reads the Google advertising id from Google Play services' identifier service.
 */
public class AdvertisingIdClient {
    private static final AdvertisingIdClient instance = new AdvertisingIdClient();
    private volatile String adId;

    public static AdvertisingIdClient getInstance() {
        return instance;
    }

    /**
     * The id, or "" when there is none. The service cannot be waited for on the main thread, so
     * there the reading starts in the background and the id read so far ("" at first) is
     * returned.
     */
    public String getAdId(final Context context) {
        if (adId != null) {
            return adId;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    getAdId(context);
                }
            });
            return "";
        }
        adId = read(context);
        return adId;
    }

    private static String read(Context context) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        ServiceBinderWaiter waiter = new ServiceBinderWaiter();
        try {
            if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
                return "";
            }
            IBinder binder = waiter.takeBinder();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
                context.unbindService(waiter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
