/*
 * Static hub between the public NdAnalytics API and the AnalyticsManager singleton. It keeps
 * process-wide state: the base apiUrl, the initialized flag and configValid; it also writes app
 * settings into ConstantParam's static fields. init marks the SDK initialized, runs prepare and
 * queues a ConfigInitTask with the caller's config. When initConfig is called, non-empty config
 * values override manifest values and configValid is recomputed. Event, heartbeat and page methods
 * forward to the manager, and isForbidden checks ConstantParam.forbidMap for a type.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.common.utils.Logger2;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.common.utils.device.ManifestUtils;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.config.AnalyConfig;

public class StatDispatcher {


    /**
     * Starting value only. Unlike every URL initConfig builds, it has no API version suffix.
     */
    private static String apiUrl = "https://api-sta.stat.example/";

    /**
     * api配置是否有效
     */
    static boolean configValid;

    /**
     * 是否已调用初始化
     */
    private static boolean initialized = false;

    /**
     * Applies an AnalyConfig to global state. It returns the same config, or a new default
     * AnalyConfig when given null.
     */
    static AnalyConfig initConfig(AnalyConfig config) {

        if (config == null) {
            config = new AnalyConfig();
        }

        // Only "v3", in any letter case, changes the version; any other value leaves
        // ConstantParam.api_version as it was. This must happen before the URLs below embed the
        // version.
        if ("v3".equalsIgnoreCase(config.getApiVersion()) ) {
            ConstantParam.api_version = "v3";
        }

        // For env 1 and env 2, getAliYun()==1 picks one of two hosts. Env 2 also turns on debug
        // logging, and any other env uses the default host. Each result ends in the version
        // followed by a slash.
        switch (config.getEnv()) {
            case 1:
                if (config.getAliYun() == 1) {
                    apiUrl = "https://hwapi-sta-aliyun.stat.example/" + ConstantParam.api_version + "/";
                } else {
                    apiUrl = "https://hwapi-sta.stat.example/" + ConstantParam.api_version + "/";
                }
                break;
            case 2:
                if (config.getAliYun() == 1) {
                    //联调环境
                    apiUrl = "https://dev-hwapi-sta-aliyun.stat.example/" + ConstantParam.api_version + "/";
                } else {
                    apiUrl = "https://sdk-mobile-api.test.stat.example/" + ConstantParam.api_version + "/";
                }
                Logger2.setDebugMode(true);
                break;
            default:
                apiUrl = "https://api-sta.stat.example/" + ConstantParam.api_version + "/";
        }

        if(!TextUtils.isEmpty(config.getApiDomain()) && config.getEnv()!=2){
            // A domain that names its scheme, such as http://127.0.0.1:18765/stat, is taken as it is.
            apiUrl = (config.getApiDomain().contains("://") ? "" : "https://") + config.getApiDomain() + "/" + ConstantParam.api_version + "/";
            Log.d("NdAnalytics", "url=" + apiUrl);
        }

        // Each setting below overwrites ConstantParam only when non-empty, so values loaded
        // earlier by loadConfig survive an empty config field.
        String appId = config.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            ConstantParam.app_id = appId;
        }
        String app_key = config.getAppKey();
        if (!TextUtils.isEmpty(app_key)) {
            ConstantParam.app_key = app_key;
        }

        String channel = config.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            ConstantParam.channel = channel;
        }
        String adChannel = config.getAdChannel();
        if (!TextUtils.isEmpty(adChannel)) {
            ConstantParam.adChannel = adChannel;
        }

        String device_type = config.getDeviceType();
        if (!TextUtils.isEmpty(device_type)) {
            ConstantParam.device_type = device_type;
        }

        // Validity needs app_id, app_key and channel; adChannel and device_type are optional. E.g.
        // a config with only appKey set is still valid if appId and channel are already in
        // ConstantParam.
        configValid = !(TextUtils.isEmpty(ConstantParam.app_id)
                || TextUtils.isEmpty(ConstantParam.app_key)
                || TextUtils.isEmpty(ConstantParam.channel));

        // The default is applied after the validity check, so device_type never affects
        // configValid.
        if (TextUtils.isEmpty(ConstantParam.device_type)) {
            ConstantParam.device_type = "DEVICE_TYPE_PHONE";
        }

        return config;
    }

    static boolean isInitialized() {
        return initialized;
    }

    static boolean isConfigValid() {
        return configValid;
    }

    /**
     * Steps in order: register the lifecycle hook, read manifest meta-data (which sets
     * configValid), then start loading storage libraries on a sub thread without waiting.
     */
    public static void prepare(Context context) {
        AnalyticsManager.getInstance().registerLifecycle(context);
        loadConfig(context);

        ThreadUtils.runOnSubThread(new DbFlushTask(context));

    }

    /**
     * A repeat call returns before the null check. A null context or application context returns
     * before initialized is set, so a later call with a valid context can still initialize.
     */
    public static void init(final Context context, AnalyConfig config) {

        if (initialized) {
            Logger2.debug(context, "NdAnalytics", "统计SDK已初始化，无需重复初始化");
            return;
        }

        if (context == null || context.getApplicationContext() == null) {
            Logger2.error(context, "NdAnalytics", "context should not be null");
            return;
        }
        // The flag is set before prepare, so a call made during setup is refused.
        initialized = true;
        prepare(context);
        // The config, possibly null, goes to ConfigInitTask as is; by this point prepare has
        // already put the manifest values in ConstantParam.
        ThreadUtils.runOnSubThread(new ConfigInitTask(config, context));
    }

    /**
     * 判断是否被禁止
     *
     * @param type
     * @return
     */
    static boolean isForbidden(String type) {
        // A type with no entry in forbidMap counts as allowed.
        if (!ConstantParam.forbidMap.containsKey(type)) {
            return false;
        }
        return ConstantParam.forbidMap.get(type);
    }


    /**
     * Reads appId, appKey, then channel from manifest meta-data. At the first missing one it sets
     * configValid false and returns, leaving the later fields unread. E.g. with no appKey, channel
     * and adChannel keep their earlier values. A missing adChannel only logs a warning.
     */
    private static void loadConfig(Context context) {
        ConstantParam.app_id = ManifestUtils.getMetaData(context, "ND_ANALY_APPID");
        if (TextUtils.isEmpty(ConstantParam.app_id)) {
            Logger2.error(context, "NdAnalytics", "You do not configure parameters：appId");
            configValid = false;
            return;
        }
        ConstantParam.app_key = ManifestUtils.getMetaData(context, "ND_ANALY_APPKEY");
        if (TextUtils.isEmpty(ConstantParam.app_key)) {
            Logger2.error(context, "NdAnalytics", "You do not configure parameters：appKey");
            configValid = false;
            return;
        }

        ConstantParam.channel = ManifestUtils.getMetaData(context, "ND_ANALY_CHANNEL");
        if (TextUtils.isEmpty(ConstantParam.channel)) {
            Logger2.error(context, "NdAnalytics", "You do not configure parameters：channel");
            configValid = false;
            return;
        }

        ConstantParam.adChannel = ManifestUtils.getMetaData(context, "ND_ANALY_AD_CHANNEL");
        if (TextUtils.isEmpty(ConstantParam.adChannel)) {
            Logger2.warn(context, "NdAnalytics", "You do not configure parameters：adChannel,");
        }
        configValid = true;
    }


    public static String getApiUrl() {
        return apiUrl;
    }


    public static void standardEvent(Context context, String id, String event, String label, String webpageName, String videoDomain, boolean ucid_cancel) {
        AnalyticsManager.getInstance().sendEventWithCode(context, id, event, label, webpageName, videoDomain, ucid_cancel);
    }

    public static void logEvent(Context context, String eventId, String action, String category, String label, String eventType, boolean ucid_cancel) {
        AnalyticsManager.getInstance().sendEvent(context, eventId, action, category, label, eventType, ucid_cancel);
    }

    public static void loginEvent(Context context, String label, String eventId, String eventType, String id) {
        AnalyticsManager.getInstance().sendBasicEvent(context, label, eventId, eventType, id);
    }

    public static void registerEvent(Context context, String id, int event, String label, String webpageName, String videoDomain) {
        // The int becomes its decimal text, e.g. 3 becomes "3".
        AnalyticsManager.getInstance().sendLabeledEvent(context, id, String.valueOf(event), label, webpageName, videoDomain);
    }

    public static void purchaseEvent(Context context, String label, String eventId, String eventType, String id, String currency, String valuesType, String platform) {
        AnalyticsManager.getInstance().sendFullEvent(context, eventId, label, eventType, id, currency, valuesType, platform);
    }

    public static void customiseEvent(Context context, String eventId, String eventType, String id, String lng, String lat, boolean ucid_cancel) {
        AnalyticsManager.getInstance().sendFlaggedEvent(context, eventId, eventType, id, lng, lat, ucid_cancel);
    }

    public static void exceptionEvent(Context context, Throwable e, int programBlockId, String actionPage, String exceptionRemarks) {
        // The first int is reused as the exception type, with the error level fixed at 1.
        exceptionEvent(context, e, programBlockId,
                1, actionPage, exceptionRemarks);
    }

    public static void exceptionEvent(Context context, Throwable e, int exception_type, int error_level, String actionPage, String exceptionRemarks) {
        AnalyticsManager.getInstance().reportError(context, e, exception_type, error_level, actionPage, exceptionRemarks);
    }

    /**
     * 开始心跳
     *
     * @param context
     */
    public static void startHeart(Context context) {
        AnalyticsManager.getInstance().sendHeartbeat(context);
    }

    /**
     * 开始心跳
     *
     * @param context
     */
    public static void startHeart(Context context, String eventId) {
        AnalyticsManager.getInstance().startHeartbeat(context, eventId);
    }

    /**
     * 开始心跳
     *
     * @param context         上下文
     * @param eventId         事件id
     * @param intervalSeconds 间隔时间（秒）
     */
    public static void startHeart(Context context, String eventId, int intervalSeconds) {
        AnalyticsManager.getInstance().scheduleHeartbeat(context, eventId, intervalSeconds);
    }


    /**
     * 停止心跳
     *
     * @param context
     */
    public static void stopHeart(Context context) {
        AnalyticsManager.getInstance().flushOnExit(context);
    }

    /**
     * 立即停止心跳
     *
     * @param context
     */
    public static void stopHeartImm(Context context) {
        AnalyticsManager.getInstance().stopHeartbeat(context);
    }


    public static void pageViewStart(Context context, String event, String videoDomain, String label, String webpageName) {
        AnalyticsManager.getInstance().recordPageStart(context, event, videoDomain, label, webpageName);
    }

    public static void pageViewEnd(Context context, String id, String event, String label, String webpageName) {
        AnalyticsManager.getInstance().onPageStop(context, id, event, label, webpageName);
    }
}
