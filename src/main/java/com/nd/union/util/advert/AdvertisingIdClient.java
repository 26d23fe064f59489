package com.nd.union.util.advert;

import android.content.Context;
import android.os.Looper;

import com.nd.overseas.util.advert.GoogleAdIdFetcher;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * The Google advertising id, read once from Google Play services through GoogleAdIdFetcher.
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
        GoogleAdIdFetcher.fetchAdId(context, new GoogleAdIdFetcher.AdIdCallback() {
            @Override
            public void onAdIdReady(String advId) {
                adId = advId;
            }
        });
        return adId;
    }
}
