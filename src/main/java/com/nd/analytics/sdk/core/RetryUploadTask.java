package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.paysdk.utils.ThreadUtils;

/**
 * Posted on the UI thread after the device-info upload failed; the new attempt runs on a worker.
 */
class RetryUploadTask implements Runnable {

    final AnalyticsManager statistics;
    final Context context;
    final String eventType;

    RetryUploadTask(AnalyticsManager statistics, Context context, String eventType) {
        this.statistics = statistics;
        this.context = context;
        this.eventType = eventType;
    }

    @Override
    public void run() {
        ThreadUtils.runOnSubThread(new RepeatInitTask(statistics, context, eventType));
    }
}
