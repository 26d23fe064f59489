/*
 * Uncaught-exception handler that records a crash, then hands it on. It builds an
 * ExceptionUploadTask with type 1, level 1, the remark "crash", and the manager's SDK version and
 * extra data, then saves it through saveEntity. Afterwards it passes the same thread and throwable
 * to the earlier handler when one was kept.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.upload.ExceptionUploadTask;

class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    final Thread.UncaughtExceptionHandler oldHandler;
    final AnalyticsManager statistics;
    final Context appContext;

    CrashReportHandler(AnalyticsManager statistics, Context appContext, Thread.UncaughtExceptionHandler oldHandler) {
        this.statistics = statistics;
        this.appContext = appContext;
        this.oldHandler = oldHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ExceptionUploadTask event = new ExceptionUploadTask(
                appContext,
                e,
                1,
                1,
                statistics.sdkVersion,
                "crash",
                statistics.extra
        );
        // The crash is saved before delegating because the earlier handler may end the process.
        event.saveEntity();
        if (oldHandler != null) {
            oldHandler.uncaughtException(t, e);
        }
    }
}
