/*
 * Small device queries. The advertising id is looked up on a sub thread, and the answer is posted
 * back to the main thread through IUnionCallback. The other methods read the MAC address, package,
 * model and OS version synchronously.
 */
package com.nd.union.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.advert.AdvertisingIdClient;

public class DeviceUtils {
    /**
     * Answers on the main thread with 0 and the Google advertising id, or -2 and "" when there is
     * none.
     */
    public static void getGoogleAdId(final Context context, final IUnionCallback callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // The lookup runs on the sub thread; only the result moves to the main thread.
                final String adId = AdvertisingIdClient.getInstance().getAdId(context);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // TextUtils.isEmpty treats null and "" alike, so either gives -2.
                        callback.onResult(TextUtils.isEmpty(adId) ? -2 : 0, adId);
                    }
                });
            }
        });
    }

    /**
     * The Wi-Fi MAC address as the system reports it, or "".
     */
    public static String getMac(Context context) {
        try {
            // Any exception, including a null WifiManager or connection info, ends in "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }
}
