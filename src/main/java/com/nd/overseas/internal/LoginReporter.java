package com.nd.overseas.internal;

import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.SdkCallbackListener;
import com.nd.overseas.util.LogDebug;

import java.util.UUID;

/**
 * Tells the game's SdkCallbackListener how a login round ended. Each round has its own
 * transaction id; a switch of account is a round that ends with onSwitch.
 */
public class LoginReporter {

    private static String transId = UUID.randomUUID().toString();
    private static boolean switching;

    public static String getTransId() {
        return transId;
    }

    public static void reportSwitchStart() {
        transId = UUID.randomUUID().toString();
        switching = true;
    }

    /**
     * A login that ends a switch is reported as the switch.
     */
    public static void reportLogin(NdUserInfo userInfo) {
        SdkCallbackListener listener = SdkContext.getInstance().getSdkCallbackListener();
        if (switching && listener != null) {
            listener.onSwitch(userInfo);
        }
        switching = false;
        transId = UUID.randomUUID().toString();
    }

    public static void reportLogout() {
        switching = false;
        SdkCallbackListener listener = SdkContext.getInstance().getSdkCallbackListener();
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * source names the login way that was given up, for the log.
     */
    public static void reportCancel(String userId, String source) {
        SdkCallbackListener listener = SdkContext.getInstance().getSdkCallbackListener();
        if (listener != null) {
            listener.logOnLoginCancel(transId, userId);
        }
        LogDebug.d("LoginReporter", "login cancelled: " + source, null);
    }

    public static void reportLoginCancel(String userId, String source) {
        reportCancel(userId, source);
    }

    public static void onLoginCancel(String userId, String source) {
        reportCancel(userId, source);
    }
}
