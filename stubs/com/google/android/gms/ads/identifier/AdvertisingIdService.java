/*
 * Stand-in for the advertising id service of Google Play services (an ad service, not rebuilt):
 * only what com.nd.overseas.util.advert.GoogleAdIdFetcher and AdIdReader use. Its binder answers
 * transaction 1 of IAdvertisingIdService with the device's advertising id, a random UUID made once
 * and kept, as a phone keeps it until its user resets it.
 */
package com.google.android.gms.ads.identifier;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdvertisingIdService extends Service {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;
    /** The device's advertising id. */
    public static final String ADVERTISING_ID = UUID.randomUUID().toString();

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != GET_ID) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(ADVERTISING_ID);
                return true;
            }
        };
    }
}
