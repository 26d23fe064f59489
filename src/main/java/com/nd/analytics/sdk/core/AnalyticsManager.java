/*
 * Acts as the process-wide reporting hub: lifecycle callbacks, public calls and timers all turn
 * activity into upload tasks that pass through dispatchEvent. dispatchEvent drops forbidden types
 * and anything sent before StatDispatcher reports initialization. It stores the task locally while
 * ConstantParam.sessionId is empty, and otherwise sends or stores it according to postPolicy.
 * Interval uploads, heartbeats and heartbeat retries are delayed runnables on one main-looper
 * Handler, and the uploading flag lets only one database upload run at a time. init must run
 * first, because it sets postPolicy, which the schedulers dereference.
 */
package com.nd.analytics.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.common.utils.SPSecuredUtils;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.common.utils.TimeUtils;
import com.nd.analytics.common.utils.device.AppInfoUtils;
import com.nd.analytics.common.utils.device.NetworkUtils;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsRecord;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.net.http.callback.UploadCallback;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;
import com.nd.analytics.upload.BaseUploadTask;
import com.nd.analytics.upload.BasicEvent;
import com.nd.analytics.upload.CodedEvent;
import com.nd.analytics.upload.CustomEvent;
import com.nd.analytics.upload.CustomEventUploadTask;
import com.nd.analytics.upload.DeviceInfoRequest;
import com.nd.analytics.upload.ExceptionUploadTask;
import com.nd.analytics.upload.ExtraEvent;
import com.nd.analytics.upload.FullEvent;
import com.nd.analytics.upload.LabeledEvent;
import com.nd.analytics.upload.PageStopEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计SDK服务类，主要是上报数据
 */
public class AnalyticsManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AnalyticsManager instance;

    /**
     * Set only by init, so it is null until init runs; the size getters fall back to 20 in that
     * case, but scheduleIntervalUpload and waitInBatch do not.
     */
    private PostPolicy postPolicy;

    /**
     * Double-checked locking: only the first caller takes the lock and creates the instance, and
     * later calls return without locking.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created lazily by whichever scheduler runs first, so every delayed task here runs on the
     * main thread.
     */
    Handler handler;
    /**
     * Heartbeat retry delays in seconds (1, 2, 5, 10, 15 and 30 minutes); retryCount indexes this
     * array.
     */
    private static final int[] heartIntervals = { 60, 2 * 60, 5 * 60, 10 * 60, 15 * 60, 30 * 60 };
    private Runnable intervalUploadTask;
    private Runnable heartbeatTask;
    private Runnable heartbeatRetryTask;
    /**
     * Counts retries posted since the last cancelHeartbeatRetry or init; once it reaches 6, no
     * further retry is scheduled.
     */
    private int retryCount;
    /**
     * Guards scheduleHeartbeat against starting a second heartbeat loop; stopHeartbeat clears it.
     */
    boolean heartbeatRunning;
    /**
     * Set in uploadDbEvent and cleared in checkAndUpload, so a database upload that never reaches
     * checkAndUpload blocks all later ones.
     */
    private boolean uploading;
    private String externalSessionId;
    String extra;
    /**
     * Start time per page name, created lazily; a second start for the same name overwrites the
     * first.
     */
    private Map<String, Long> pageStartTimes;
    private String extraData;
    /**
     * Last code passed to sendEventWithCode; buildExtraJson adds it to every later extra payload.
     */
    private String eventCode;
    String sdkVersion;

    /**
     * Uses a count of started minus stopped activities to detect foreground and background
     * switches for the whole app.
     */
    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        int activityCount = 0;
        /**
         * Stays true for the life of this tracker, so sdk_open is sent only on its first
         * onActivityStarted.
         */
        boolean appStarted;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The simple class name is the key written by onActivityResumed, so each pause closes
            // the matching resume.
            onPageStop(activity, activity.getClass().getSimpleName(), null, externalSessionId, extra);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger2.debug(activity, "NdAnalytics", "onActivityResumed activity="+ activity.toString());
            recordPageStart(activity, activity.getClass().getSimpleName(), null, externalSessionId, extra);
            // 应用恢复到前台时，也上传事件
            if (postPolicy == PostPolicy.RESUME) {
                Logger2.debug(activity, "NdAnalytics", "onActivityResumed policy=resume");
                // A null eventType is passed; uploadDbEvent still returns early when there is no
                // session id.
                uploadDbEvent(activity, null);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // 应用从后台进入到前台
            if (activityCount == 0) {
                Logger2.debug(activity, "NdAnalytics", "应用由后台唤醒");
                //首次打开sdk统计，
                if (SPSecuredUtils.getBoolean(activity, "nd_analytics_shared", "first_open", true, true)) {
                    // 首个页面启动时，上传sdk_first_open
                    sendEventWithCode(activity, "sdk_first_open", "首次打开", externalSessionId, extra, "启动", true);
                    // Cleared only after the event is queued, so later foreground switches skip
                    // sdk_first_open even if that event was stored rather than sent.
                    SPSecuredUtils.putBoolean(activity, "nd_analytics_shared", "first_open", false);
                }
                //sdk_start_session统计，
                sendEventWithCode(activity, "sdk_start_session", "开始会话", externalSessionId, extra, "会话", true);
            }

            //sdk_open统计，注意与sdk_start_session统计的区别
            if (!appStarted) {
                //sdk_open统计，
                sendEventWithCode(activity, "sdk_open", "应用启动", externalSessionId, extra, "启动", true);
            }
            // Set after the check above so the very first start still sends sdk_open.
            appStarted = true;
            ++activityCount;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --activityCount;
            // Only the stop that brings the count back to zero ends the session.
            if (activityCount == 0) {
                Logger2.debug(activity, "NdAnalytics", "应用切换到后台");
                //sdk_end_session统计
                sendEventWithCode(activity, "sdk_end_session", "结束会话", externalSessionId, extra, "会话", true);
            }
        }

    }

    // 应用的生命周期回调
    void registerLifecycle(Context context) {
        // Resolves the Application from each accepted kind of Context, because lifecycle callbacks
        // can only be registered on the Application.
        Application app = null;
        if (context instanceof Activity) {
            app = ((Activity) context).getApplication();
        } else if (context instanceof Service) {
            app = ((Service) context).getApplication();
        } else if (context instanceof Application) {
            app = (Application) context;
        } else {
            final Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                app = (Application) applicationContext;
            } else {
                throw new RuntimeException("should pass an Application/Activity/Service context");
            }
        }
        // Each call registers another tracker and wraps the current default handler again.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured before replacement and handed to
        // CrashReportHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, context, uncaughtExceptionHandler));
    }

    void onPageStop(Context context, String pageName, String title, String referrer, String extra) {
        if (pageStartTimes == null) {
            pageStartTimes = new HashMap<>();
        }
        Long startMillis = pageStartTimes.get(pageName);
        // A pause without a recorded start logs an error and emits nothing.
        if (startMillis == null || startMillis.longValue() == 0) {
            Logger2.error(context, "NdAnalytics", "调用NdAnalytics.onPause前先调用调用NdAnalytics.onResume, page:" + pageName);
            return;
        }

        // Removed before dispatch, so a second pause for the same page without a new resume is
        // rejected.
        pageStartTimes.remove(pageName);
        // The event is built from the recorded start time and is dispatched as non-immediate, so
        // persistOrUpload sends it only under IMMEDIATELY and otherwise stores it.
        PageStopEvent update = new PageStopEvent(context, pageName, startMillis.longValue(), title, referrer, extra);
        // 页面停留时间
        dispatchEvent(context, update, false);
    }

    void recordPageStart(final Context context, final String pageName, final String title, final String referrer, final String extra) {
        if (pageStartTimes == null) {
            pageStartTimes = new HashMap<>();
        }
        long currentTimeMillis = TimeUtils.currentTimeMillis();
        pageStartTimes.put(pageName, currentTimeMillis);
    }

    /**
     * Sends when a session id exists and either canUpload is true or the policy is IMMEDIATELY;
     * otherwise the task is stored. Example: session present, canUpload false, policy INTERVAL
     * gives saveEntity.
     */
    private void persistOrUpload(BaseUploadTask task, boolean canUpload) {
        // 已经有会话id并且canUpload等于true则直接上传
        if (!TextUtils.isEmpty(ConstantParam.sessionId) && (canUpload)) {
            task.send();
        }
        // postPolicy == PostPolicy.IMMEDIATELY 立即上传策略，不需要存入数据库
        else if (!TextUtils.isEmpty(ConstantParam.sessionId) && postPolicy == PostPolicy.IMMEDIATELY) {
            task.send();
        }
        // 否则存入数据库
        else {
            task.saveEntity();
        }
    }

    /**
     * Reads the singleton's policy; DEFAULT, INTERVAL and IMMEDIATELY restart the interval timer
     * after an upload, and other policies such as RESUME do not.
     */
    private boolean shouldUploadNow() {
        return instance.postPolicy == PostPolicy.DEFAULT || instance.postPolicy == PostPolicy.INTERVAL || instance.postPolicy == PostPolicy.IMMEDIATELY;
    }

    public int getUploadEventSize() {
        if (postPolicy != null) {
            return postPolicy.getUploadEventSize();
        }

        // Fallback batch size used when init has not set a policy.
        return 20;
    }

    public int getMaxTriggerUpload() {
        if (postPolicy != null) {
            return postPolicy.getMaxOfTriggerUpload();
        }

        // Same fallback of 20 used before init.
        return 20;
    }

    /**
     * The task is built once with the first context given, and later contexts are ignored.
     * Removing it before posting restarts the countdown instead of stacking runs. A timeInterval
     * of 30 gives a delay of 30000 ms.
     */
    public synchronized void scheduleIntervalUpload(Context activity) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (intervalUploadTask == null) {
            intervalUploadTask = new IntervalUploadTask(this, activity);
        }
        handler.removeCallbacks(intervalUploadTask);
        handler.postDelayed(intervalUploadTask, postPolicy.getTimeInterval() * 1000);
    }

    private void cancelIntervalUpload() {
        if (handler != null && intervalUploadTask != null) {
            handler.removeCallbacks(intervalUploadTask);
        }
    }

    /**
     * The retry task keeps the context and eventType from the first call. Each call replaces any
     * pending retry with the next delay: the first gets 60 s, the second 120 s, and after the
     * sixth nothing more is posted.
     */
    final synchronized void scheduleHeartbeatRetry(Context activity, String eventType) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (heartbeatRetryTask == null) {
            heartbeatRetryTask = new RetryUploadTask(this, activity, eventType);
        }
        handler.removeCallbacks(heartbeatRetryTask);
        if (retryCount < heartIntervals.length) {
            handler.postDelayed(heartbeatRetryTask, heartIntervals[retryCount] * 1000);
            ++retryCount;
        }
    }

    final void cancelHeartbeatRetry() {
        // Resetting first means the next failure starts again at the 60-second delay.
        retryCount = 0;
        if (handler != null && heartbeatRetryTask != null) {
            handler.removeCallbacks(heartbeatRetryTask);
        }
    }

    private synchronized boolean isUploading() {
        return uploading;
    }

    private synchronized void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * Sends the raw extraData, not the JSON that buildExtraJson produces, with immediate upload
     * after the heartbeat is stopped.
     */
    synchronized void flushOnExit(Context context) {
        stopHeartbeat(context);
        final ExtraEvent update = new ExtraEvent(context, extraData);
        // 立即上传
        dispatchEvent(context, update, true);
    }

    /**
     * 用户调用接口通知SDK立即上传数据，需已有会话id。
     *
     * @param activity activity
     * @param eventType eventType
     */
    public void quickUpload(Context activity, String eventType) {
        // Without a session id the call does nothing. The pending interval timer is cancelled
        // because checkAndUpload will schedule a fresh one after this upload.
        if (!TextUtils.isEmpty(ConstantParam.sessionId)) {
            Logger2.debug(activity, "NdAnalytics", "quickUploadEvent");
            cancelIntervalUpload();
            uploadDbEvent(activity, eventType);
        }
    }

    /****
     * 上传数据
     * @param activity 上下文
     * @param eventType mEventType
     */
    final void uploadDbEvent(Context activity, String eventType) {
        Logger2.debug(activity, "NdAnalytics", "uploadDbEvent->ConstantParam.sessionId=" + ConstantParam.sessionId + ";eventType=" + eventType);
        if (TextUtils.isEmpty(ConstantParam.sessionId)) {
            Logger2.debug(activity, "NdAnalytics", "uploadDbEvent no work for ConstantParam.sessionId is null");
            return;
        }
        // The check and the set happen under one lock, so a concurrent caller sees uploading=true
        // and returns silently.
        synchronized (this) {
            if (this.isUploading()) {
                return;
            }
            this.setUploading(true);
        }
        // ConstantParam.sessionId有值，在子线程中上传数据库中的事件
        ThreadUtils.runOnSubThread(new UploadDbEventTask(this, activity, eventType));
    }

    void init(Context context, AnalyConfig analyConfig, String eventType) {
        if (analyConfig == null) {
            Logger2.error(context, "NdAnalytics", "init>>error:config is null");
            return;
        }

        Logger2.debug(context, "NdAnalytics", "init>>version=2.3.8");

        // Falls back to the host app's version name when no external SDK version is configured.
        if (TextUtils.isEmpty(analyConfig.getExternalSdkVersion())) {
            sdkVersion = AppInfoUtils.getVersionName(context);
        } else {
            sdkVersion = analyConfig.getExternalSdkVersion();
        }
        externalSessionId = analyConfig.getExternalSdkSessionId();
        // The setters below change this policy object in place, and only positive config values
        // override its defaults.
        postPolicy = analyConfig.getPolicy();

        if (analyConfig.getTimeInterval() > 0) {
            postPolicy.setTimeInterval(analyConfig.getTimeInterval());
        }

        if (analyConfig.getUploadEventSize() > 0) {
            postPolicy.setUploadEventSize(analyConfig.getUploadEventSize());
        }

        if (analyConfig.getMaxOfTriggerUpload() > 0) {
            postPolicy.setMaxOfTriggerUpload(analyConfig.getMaxOfTriggerUpload());
        }

        if (analyConfig.getWaitTimeInBatch() > 0) {
            postPolicy.setWaitTimeInBatch(analyConfig.getWaitTimeInBatch());
        }

        extra = analyConfig.getExtra();

        ConstantParam.uploadMac = analyConfig.getUploadMac();
        ConstantParam.uploadClientIp = analyConfig.getUploadClientIp();
        // Only ever set to "1" here; any other value leaves the earlier setting unchanged.
        if ("1".equals(analyConfig.getXmdShadow())) {
            ConstantParam.xmdShadow = "1";
        }
        Logger2.debug(context, "NdAnalytics", "init>>xmdshadow:" + (analyConfig.getXmdShadow()));
        // Starts heartbeat retries again from the first delay.
        retryCount = 0;

        // eventType becomes the finger_device value in the device info upload, and InitCallback
        // receives the outcome.
        uploadDeviceFinger(context,eventType, new InitCallback(this, context));
    }

    /**
     * Clears uploading last, after possibly rescheduling, so the next uploadDbEvent can proceed.
     */
    final void checkAndUpload(Context activity) {
        if (shouldUploadNow()) {
            this.scheduleIntervalUpload(activity);
        }
        setUploading(false);
    }

    /**
     * Blocks the calling thread for waitTimeInBatch seconds; an interruption ends the wait early
     * and is ignored.
     */
    final void waitInBatch() {
        //如果等待时间大于 0,则sleep
        if (postPolicy.getWaitTimeInBatch() > 0) {
            try {
                Thread.sleep(postPolicy.getWaitTimeInBatch()*1000);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    synchronized void stopHeartbeat(Context activity) {
        if(!heartbeatRunning) {
            Logger2.info(activity, "NdAnalytics", "心跳已经停止");
            return;
        }
        // Cleared before removing the callback, so a later scheduleHeartbeat can start a new loop.
        heartbeatRunning = false;
        if (heartbeatTask != null && handler != null) {
            handler.removeCallbacks(heartbeatTask);
        }
        heartbeatTask = null;
    }

    void startHeartbeat(Context activity, String eventType) {
        scheduleHeartbeat(activity, eventType, ConstantParam.heart_interval);
    }

    /**
     * A forbidden "heart" type also clears heartbeatRunning. Otherwise one extra event is sent at
     * once and the task is posted after interval seconds; a non-positive interval, such as 0, uses
     * ConstantParam.heart_interval instead.
     */
    synchronized void scheduleHeartbeat(Context activity, String eventType, int interval) {
        if (StatDispatcher.isForbidden("heart")) {
            Logger2.info(activity, "NdAnalytics", "心跳上报已被禁止");
            heartbeatRunning = false;
            return;
        }

        if(heartbeatRunning) {
            Logger2.info(activity, "NdAnalytics", "心跳上报已经开始，不需要再调用了");
            return;
        }
        heartbeatRunning = true;

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // A new task is created on each start, and stopHeartbeat drops it.
        heartbeatTask = new HeartbeatTask(this, activity, eventType, interval);
        // 先发送一次数据，再延迟执行心跳任务
        sendExtraEvent(activity, eventType);
        if (interval > 0) {
            handler.postDelayed(heartbeatTask, interval * 1000);
        } else {
            handler.postDelayed(heartbeatTask, ConstantParam.heart_interval * 1000);
        }
    }

    void sendHeartbeat(Context activity) {
        // Passes an empty eventType, which sendExtraEvent then stores as extraData.
        scheduleHeartbeat(activity, "", ConstantParam.heart_interval);
    }

    /**
     * The parameter shadows the extra field; its value replaces extraData, which later flushOnExit
     * calls reuse.
     */
    final void sendExtraEvent(Context activity, String extra) {
        if (extra == null) {
            // extra禁止为空，为空时上传 {}
            extra = "";
        }
        this.extraData = extra;
        String content = buildExtraJson();
        ExtraEvent extraEvent = new ExtraEvent(activity, content);
        // 立即上传
        dispatchEvent(activity, extraEvent, true);
    }

    /**
     * Example: extraData {"a":1} with eventCode sdk_open gives {"a":1,"eventCode":"sdk_open"}.
     * Non-JSON text such as abc gives {"extra":"abc","eventCode":"sdk_open"}. If building fails,
     * {} is returned.
     */
    private synchronized String buildExtraJson() {
        String str = this.extraData;
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (!TextUtils.isEmpty(this.eventCode)) {
                jSONObject.put("eventCode", this.eventCode);
            }
            return jSONObject.toString();
        } catch (Exception e) {
            try {
                JSONObject jSONObject2 = new JSONObject();
                if (!TextUtils.isEmpty(str)) {
                    jSONObject2.put("extra", str);
                }
                if (!TextUtils.isEmpty(this.eventCode)) {
                    jSONObject2.put("eventCode", this.eventCode);
                }
                return jSONObject2.toString();
            } catch (Exception e2) {
                return "{}";
            }
        }
    }

    void sendEvent(Context activity, String eventId, String label, String externalSessionId, String refer, String extra, boolean immediately) {
        // 自定义事件
        dispatchEvent(activity, new CustomEvent(activity, eventId, label, externalSessionId, refer, extra), immediately);
    }

    void sendEventWithCode(Context activity, String eventCode, String eventId, String label, String externalSessionId, String refer, boolean immediately) {
        // Stored before dispatch, so even a forbidden or stored event updates the code used by
        // later extra payloads.
        this.eventCode = eventCode;
        dispatchEvent(activity, new CodedEvent(activity, eventCode, eventId, label, externalSessionId, refer), immediately);
    }

    void sendFlaggedEvent(Context activity, String appVersion, String appPackageName, String simpleName, String extra, String refer, boolean sendImmediately) {
        dispatchEvent(activity, new CustomEventUploadTask(activity, appVersion, appPackageName, simpleName, extra, refer), sendImmediately);
    }

    void reportError(Context activity, Throwable error, int eventType, int instantUpload, String eventCode, String simpleName) {
        // Error reports are never sent immediately; they are sent at once only under IMMEDIATELY
        // with a session.
        dispatchEvent(activity, new ExceptionUploadTask(activity, error, eventType, instantUpload, sdkVersion, eventCode, simpleName), false);
    }

    void sendBasicEvent(Context activity, String eventId, String label, String externalSessionId, String refer) {
        // The basic, labeled and full variants always request immediate upload.
        dispatchEvent(activity, new BasicEvent(activity, eventId, label, externalSessionId, refer), true);
    }

    void sendLabeledEvent(Context activity, String eventId, String label, String externalSessionId, String refer, String extra) {
        dispatchEvent(activity, new LabeledEvent(activity, eventId, label, externalSessionId, refer, extra), true);
    }

    void sendFullEvent(Context activity, String eventId, String label, String externalSessionId, String refer, String extra, String sendId, String flag) {
        dispatchEvent(activity, new FullEvent(activity, eventId, label, externalSessionId, refer, extra, sendId, flag), true);
    }

    private void dispatchEvent(Context activity, BaseUploadTask task, boolean sendImmediately) {
        AnalyticsRecord entity = task.getEntity();
        String code;
        // The code is read only for logging and does not affect routing.
        if (entity != null && entity instanceof CustomEntity) {
            CustomEntity customEntity = (CustomEntity) entity;
            code = customEntity.getEventCode();
            Logger2.debug(activity, "NdAnalytics", "event code:" + code + "####check:" + StatDispatcher.isInitialized());
        } else {
            code = "";
        }

        // Forbidden types are dropped even before initialization is checked, so they are never
        // stored.
        if (StatDispatcher.isForbidden(task.getType())) {
            Logger2.debug(activity, "NdAnalytics", "forbid to upload  data eventType=" + task.getType());
            return;
        }
        if (!StatDispatcher.isInitialized()) {
            Logger2.error(activity, "NdAnalytics", "统计sdk未初始化或配置有误，不上报");
            return;
        }
        Logger2.debug(activity, "NdAnalytics", "event code:" + code + "####sessionId:" + ConstantParam.sessionId);
        // Without a session id the task is stored whatever sendImmediately says, for a later
        // uploadDbEvent.
        if (TextUtils.isEmpty(ConstantParam.sessionId)) {
            task.saveEntity();
        } else {
            persistOrUpload(task, sendImmediately);
        }
    }

    /**
     * Merges finger_device into the init extra JSON; invalid or null extra falls back to an empty
     * object. Without a network, the callback fails at once with code -2 and no request is made.
     */
    void uploadDeviceFinger(Context activity, String fingerDevice, final UploadCallback callback) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            JSONObject jSONObject = null;
            try {
                jSONObject = new JSONObject(extra);
            } catch (Exception e) {
                Logger2.warn(activity, "NdAnalytics", "Statistics sdk init method extra json is invalid");
            }
            if (jSONObject == null) {
                jSONObject = new JSONObject();
            }
            try {
                jSONObject.put("finger_device", fingerDevice);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // 设备信息
            DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest(activity, ConstantParam.device_type, sdkVersion, externalSessionId, jSONObject.toString());
            // ChainedInitCallback wraps the caller's callback together with fingerDevice before
            // the request is sent.
            deviceInfoRequest.setCallback(new ChainedInitCallback(this, activity, callback, fingerDevice));
            deviceInfoRequest.uploadNow();
        } else {
            callback.onFailed(-2, new RuntimeException("无网络连接"));
        }
    }
}
