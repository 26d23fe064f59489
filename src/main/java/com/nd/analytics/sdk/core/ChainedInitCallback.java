/*
 * Wraps another UploadCallback and adds follow-up work around it. On success it asks the manager
 * to upload stored events with a null action, then cancels any pending heartbeat retry, and only
 * then reports to the wrapped callback. On failure it reports first, then schedules a heartbeat
 * retry for the stored action. The wrapped callback must not be null, since both paths call it
 * unconditionally.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.net.http.callback.UploadCallback;

class ChainedInitCallback implements UploadCallback {

    final AnalyticsManager statistics;

    final Context appContext;

    final UploadCallback callback;

    final String action;

    ChainedInitCallback(AnalyticsManager statistics,
                        Context appContext,
                        UploadCallback callback,
                        String action) {
        this.statistics = statistics;
        this.appContext = appContext;
        this.callback = callback;
        this.action = action;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        statistics.uploadDbEvent(appContext, null);
        statistics.cancelHeartbeatRetry();
        callback.onSuccess(state, stateMsg);
    }

    @Override
    public void onFailed(int errorCode, Exception e) {
        callback.onFailed(errorCode, e);
        statistics.scheduleHeartbeatRetry(appContext, action);
    }
}
