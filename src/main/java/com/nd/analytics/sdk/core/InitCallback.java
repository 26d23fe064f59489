/*
 * UploadCallback that only logs: the state and message on success, the error code and exception on
 * failure.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.net.http.callback.UploadCallback;

class InitCallback implements UploadCallback {
    final AnalyticsManager statistics;

    final Context appContext;

    InitCallback(AnalyticsManager statistics, Context appContext) {
        this.statistics = statistics;
        this.appContext = appContext;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        Logger2.info(appContext, "NdAnalytics", "init>>onSuccess::state=" + state + ";stateMsg=" + stateMsg);
    }

    @Override
    public void onFailed(int errorCode, Exception e) {
        // e must not be null, because printStackTrace is called before the log line.
        e.printStackTrace();
        Logger2.error(appContext, "NdAnalytics", "init>>onFailed::errorCode=" + errorCode + ";e=" + e);
    }
}
