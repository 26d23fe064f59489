/*
 * Stand-in for AppsFlyer's AppsFlyerLib (com.appsflyer:af-android-sdk, an ad service served only as
 * an AAR; ad services are not rebuilt). No attribution server stands behind it: it keeps what it is
 * given (key, user id, settings, the events logged, the uninstall token) where a test can read it,
 * and never calls the conversion listener. Only the members the AppsFlyer component calls.
 */
package com.appsflyer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String customerUserId;
    public boolean debugLog;
    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public boolean tcfDataCollection;
    public Context startedWith;
    public String uninstallToken;
    /**
     * The logged events by name, each with its values.
     */
    public final Map<String, Map<String, Object>> loggedEvents = new LinkedHashMap<>();
    private String uid;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void enableTCFDataCollection(boolean enable) {
        tcfDataCollection = enable;
    }

    public void start(Context context) {
        startedWith = context;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    /**
     * The id of this install, made on first use.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        loggedEvents.put(eventName, values);
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
