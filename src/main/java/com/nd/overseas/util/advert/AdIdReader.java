/*
 * Fetches the advertising id through one raw Binder transaction carrying the service's interface
 * token; the reply holds either a remote exception or the id string.
 */
package com.nd.overseas.util.advert;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reads the advertising id from the Google Play services ad-id service it is bound to.
 */
class AdIdReader {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;

    private final IBinder binder;

    AdIdReader(IBinder binder) {
        this.binder = binder;
    }

    String read() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(GET_ID, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, before any string is read.
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels come from a pool and go back on every path, also when the call throws.
            reply.recycle();
            data.recycle();
        }
    }
}
