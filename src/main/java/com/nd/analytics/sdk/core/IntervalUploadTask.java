package com.nd.analytics.sdk.core;

import android.content.Context;

/**
 * The policy's timer: uploads the stored events; checkAndUpload arms it again.
 */
class IntervalUploadTask implements Runnable {

    final AnalyticsManager statistics;
    final Context context;

    IntervalUploadTask(AnalyticsManager statistics, Context context) {
        this.statistics = statistics;
        this.context = context;
    }

    @Override
    public void run() {
        statistics.uploadDbEvent(context, null);
    }
}
