/*
 * Retries the device-info upload for one event type, and a new RepeatInitCallback receives the
 * result of that attempt.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

/**
 * Uploads the device info again after a failed attempt.
 */
class RepeatInitTask implements Runnable {

    final AnalyticsManager statistics;
    final Context context;
    final String eventType;

    RepeatInitTask(AnalyticsManager statistics, Context context, String eventType) {
        this.statistics = statistics;
        this.context = context;
        this.eventType = eventType;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes it; RetryUploadTask is what hands it to a worker.
        statistics.uploadDeviceFinger(context, eventType, new RepeatInitCallback(this));
    }
}
