package com.nd.analytics.model.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.common.utils.device.AppInfoUtils;

import org.json.JSONObject;

/**
 * An error report: the target is the stack trace; the category tells where it came from, such as
 * "crash".
 */
public class ExceptionEntity extends BaseSingleEntity implements AnalyticsRecord.ContextAware {

    private Context context;
    private Throwable throwable;
    private int errorType;
    private String extSdk;
    private int logLevel;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * The exception type, such as 1 for a crash.
     */
    public void setLevel(int level) {
        this.errorType = level;
    }

    /**
     * The error level.
     */
    public void setCategory(int category) {
        this.logLevel = category;
    }

    public void setAttach(String attach) {
        setCategory(attach);
    }

    /**
     * The SDK version that reports.
     */
    public void setEvents(String events) {
        this.extSdk = events;
    }

    /**
     * Turns the throwable into the stored text. Without a known SDK version, the app's version is
     * reported.
     */
    public void beforeSave() {
        if (throwable != null) {
            setTarget(Log.getStackTraceString(throwable));
        }
        if (TextUtils.isEmpty(extSdk) && context != null) {
            extSdk = AppInfoUtils.getVersionName(context);
        }
    }

    /**
     * The report is through: the throwable is let go.
     */
    public void markDone() {
        throwable = null;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getExtSdk() {
        return extSdk;
    }

    public void setExtSdk(String extSdk) {
        this.extSdk = extSdk;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public JSONObject getData() {
        JSONObject data = super.getData();
        put(data, "error_type", errorType);
        put(data, "ext_sdk", extSdk);
        put(data, "log_level", logLevel);
        return data;
    }
}
