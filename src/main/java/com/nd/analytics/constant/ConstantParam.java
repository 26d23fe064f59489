package com.nd.analytics.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide values of the SDK: the app's settings, merged by StatDispatcher, and the session
 * that the device-info reply gives.
 */
public class ConstantParam {
    public static String sessionId;
    public static String identityCode;
    public static String app_id;
    public static String app_key;
    public static String channel;
    public static String adChannel;
    public static String device_type;
    /**
     * Path segment of the API; only "v3" changes how the body is encrypted.
     */
    public static String api_version = "v2";
    public static String xmdShadow = "0";
    public static String externalSdkSessionId;
    public static int uploadMac = 1;
    public static int uploadClientIp = 1;
    /**
     * Seconds between heartbeats when no interval is given.
     */
    public static int heart_interval = 60;
    /**
     * Report types ("event", "error", "log", "heart") that the server has forbidden.
     */
    public static Map<String, Boolean> forbidMap = new ConcurrentHashMap<>();
}
