/*
 * Reports the active network as a two-element array {type, subtype} of readable labels instead of
 * ConnectivityManager constants.
 */
package com.game.ndsupersdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /**
     * {type, subtype} of the active network, e.g. {"WIFI", ""} or {"MOBILE", "LTE"};
     * {"NONE", ""} when there is none.
     */
    public static String[] getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts the same as none, so callers see a
        // real type only when traffic can flow.
        if (info == null || !info.isConnected()) {
            return new String[]{"NONE", ""};
        }
        String type = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : String.valueOf(info.getTypeName());
        return new String[]{type, info.getSubtypeName() == null ? "" : info.getSubtypeName()};
    }
}
