/*
 * Static public entry points for the analytics SDK. Each method forwards to the StatDispatcher
 * method of the same name. The shorter overloads first fill in fixed defaults: false for the flag,
 * or an empty string for an omitted text argument. Only init does more: it wraps the
 * StatDispatcher.init call in a Runnable handed to ThreadUtils.runOnUiThread. All methods return
 * void and do no argument checks of their own.
 */
package com.nd.analytics.sdk;

import android.content.Context;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.core.StatDispatcher;

public class NdAnalytics {
    /**
     * Passes a null config through to StatDispatcher.init, which hands it unchanged to
     * ConfigInitTask.
     */
    public static void init(Context context) {
        init(context,null);
    }

    /**
     * context and config are final so the anonymous Runnable can capture them. StatDispatcher.init
     * returns early on repeat calls or a null context, so extra calls here only queue Runnables
     * that log and return.
     */
    public static void init(final Context context,final AnalyConfig config) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatDispatcher.init(context, config);
            }
        });
    }

    /**
     * Every argument is passed through in the same position, unchanged.
     */
    public static void logEvent(Context context, String action,
                                String category, String eventId, String label,
                                String valueId, boolean nonInteraction) {
        StatDispatcher.logEvent(context, action, category, eventId, label, valueId, nonInteraction);
    }

    /**
     * The overload without the flag forwards false for nonInteraction. The flagless standardEvent
     * and customiseEvent overloads below do the same.
     */
    public static void logEvent(Context context, String action,
                                String category, String eventId, String label, String valueId) {
        StatDispatcher.logEvent(context, action, category, eventId, label, valueId, false);
    }

    public static void standardEvent(Context context, String action,
                                     String category, String eventId, String label,
                                     String valueId, boolean nonInteraction) {
        StatDispatcher.standardEvent(context, action, category, eventId, label, valueId, nonInteraction);
    }

    public static void standardEvent(Context context, String action,
                                     String category, String eventId, String label,
                                     String valueId) {
        StatDispatcher.standardEvent(context, action, category, eventId, label, valueId, false);
    }

    public static void loginEvent(Context context, String action,
                                  String category, String label, String valueId) {
        StatDispatcher.loginEvent(context, action, category, label, valueId);
    }

    /**
     * Without a label, an empty string, not null, goes into the label position.
     */
    public static void loginEvent(Context context, String action,
                                  String category, String valueId) {
        StatDispatcher.loginEvent(context, action, category, "", valueId);
    }

    /**
     * Without eventId, an empty string is sent in that position. category stays an int here and
     * becomes text only inside StatDispatcher.registerEvent.
     */
    public static void registerEvent(Context context, String action,
                                     int category, String label, String valueId) {
        StatDispatcher.registerEvent(context, action, category, "", label, valueId);
    }

    public static void registerEvent(Context context, String action,
                                     int category, String eventId, String label,
                                     String valueId) {
        StatDispatcher.registerEvent(context, action, category, eventId, label, valueId);
    }

    public static void purchaseEvent(Context context, String action,
                                     String eventId, String category, String valueId,
                                     String label, String currency, String valuesType) {
        StatDispatcher.purchaseEvent(context, action, eventId, category, valueId, label, currency, valuesType);
    }

    /**
     * Without currency, an empty string is sent between label and valuesType.
     */
    public static void purchaseEvent(Context context, String action,
                                     String eventId, String category, String valueId,
                                     String label, String valuesType) {
        StatDispatcher.purchaseEvent(context, action, eventId, category, valueId, label, "", valuesType);
    }

    public static void customiseEvent(Context context, String action,
                                      String category, String eventId, String label,
                                      String valueId, boolean nonInteraction) {
        StatDispatcher.customiseEvent(context, action, category, eventId, label, valueId, nonInteraction);
    }

    public static void customiseEvent(Context context, String action,
                                      String category, String eventId, String label,
                                      String valueId) {
        StatDispatcher.customiseEvent(context, action, category, eventId, label, valueId, false);
    }

    /**
     * Five strings plus a boolean land here, while six strings plus a boolean land on the overload
     * above. So the argument types decide whether eventId defaults to an empty string.
     */
    public static void customiseEvent(Context context, String action,
                                      String category, String label,
                                      String valueId, boolean nonInteraction) {
        StatDispatcher.customiseEvent(context, action, category, "", label, valueId, nonInteraction);
    }

    public static void customiseEvent(Context context, String action,
                                      String category, String label,
                                      String valueId) {
        StatDispatcher.customiseEvent(context, action, category, "", label, valueId, false);
    }

    /**
     * In the five-argument form, StatDispatcher reuses programBlockId as the exception type and
     * supplies 1 as the error level.
     */
    public static void exceptionEvent(Context context, Throwable e, int programBlockId,
                                      String actionPage, String exceptionRemarks) {
        StatDispatcher.exceptionEvent(context, e, programBlockId, actionPage, exceptionRemarks);
    }

    public static void exceptionEvent(Context context, Throwable e, int exception_type,
                                      int error_level, String actionPage, String exceptionRemarks) {
        StatDispatcher.exceptionEvent(context, e, exception_type, error_level, actionPage, exceptionRemarks);
    }

    /**
     * 开始心跳
     *
     * @param context
     */
    public static void startHeart(Context context) {
        // The no-eventId form reaches AnalyticsManager.sendHeartbeat, a different manager method
        // from the eventId overloads below.
        StatDispatcher.startHeart(context);
    }

    /**
     * 开始心跳
     *
     * @param context
     */
    public static void startHeart(Context context, String eventId) {
        StatDispatcher.startHeart(context, eventId);
    }


    /**
     * 开始心跳
     *
     * @param context         上下文
     * @param eventId         事件id
     * @param intervalSeconds 间隔时间（秒）
     */
    public static void startHeart(Context context, String eventId, int intervalSeconds) {
        StatDispatcher.startHeart(context, eventId, intervalSeconds);
    }


    /**
     * 停止心跳
     *
     * @param context
     */
    public static void stopHeart(Context context) {
        // This reaches AnalyticsManager.flushOnExit, whereas stopHeartImm reaches stopHeartbeat.
        StatDispatcher.stopHeart(context);
    }

    /**
     * 立即停止心跳
     *
     * @param context
     */
    public static void stopHeartImm(Context context) {
        StatDispatcher.stopHeartImm(context);
    }


    public static void pageViewStart(Context context, String eventId, String action, String category, String name) {
        StatDispatcher.pageViewStart(context, eventId, action, category, name);
    }

    /**
     * Without category, an empty string is sent in that position. The four-argument pageViewEnd
     * below does the same.
     */
    public static void pageViewStart(Context context, String eventId, String action, String name) {
        StatDispatcher.pageViewStart(context, eventId, action, "", name);
    }

    public static void pageViewEnd(Context context, String eventId, String action, String category, String name) {
        StatDispatcher.pageViewEnd(context, eventId, action, category, name);
    }

    public static void pageViewEnd(Context context, String eventId, String action, String name) {
        StatDispatcher.pageViewEnd(context, eventId, action, "", name);
    }


}
