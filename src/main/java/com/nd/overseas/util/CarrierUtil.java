package com.nd.overseas.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The mobile carrier of the device, sent with the platform-list requests so the server can offer
 * the platforms of the player's region.
 */
public class CarrierUtil {

    /**
     * The SIM's MCC and MNC, such as "45201"; "" without a SIM.
     */
    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager != null ? manager.getSimOperator() : null;
        return operator != null ? operator : "";
    }

    /**
     * A device without a carrier logs in as a guest at once, with no permission prompt first.
     */
    public static boolean shouldLoginDirectly(Context context) {
        return TextUtils.isEmpty(getCarrier(context));
    }
}
