/*
 * Uploads events stored in CipherDataHelper in batches, for one table or all of them. A null
 * action covers common_event, error and log_event in that order; otherwise only the matching table
 * is read. Each table is cut into runs of getUploadEventSize() entries. Each run is uploaded and
 * followed by waitInBatch, or passed to saveRecord when its task type is forbidden. Every run of
 * this task ends with the manager's checkAndUpload, including the no-network exit.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.common.utils.device.NetworkUtils;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.analytics.upload.BatchErrorUploadTask;
import com.nd.analytics.upload.BatchEventUploadTask;
import com.nd.analytics.upload.BatchLogUploadTask;

import java.util.List;

class UploadDbEventTask implements Runnable {
    final AnalyticsManager statistics;
    final Context context;
    final String action;

    UploadDbEventTask(AnalyticsManager statistics,
                      Context context,
                      String action) {
        this.statistics = statistics;
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        // Without a network nothing is queried or sent, but checkAndUpload is still called before
        // returning.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger2.debug(context, "NdAnalytics",
                    "无网络，uploadDbEvent暂不上报");
            statistics.checkAndUpload(context);
            return;
        }
        // maxCount must be positive. With 0 the loop test len > 0 stays true and every slice is
        // empty.
        int maxCount = statistics.getUploadEventSize();

        List<BaseSingleEntity> commonList = null;
        if (action == null || "common_event".equals(action)) {
            commonList = CipherDataHelper.getInstance(context)
                    .query("common_event");
            if (commonList != null && !commonList.isEmpty()) {

                int len = commonList.size();
                // Example: 25 entries with maxCount 10 give slices [0,10), [10,20) and [20,25); at
                // i=3 the test 25 > 30 fails and the loop stops. The error and log loops below
                // slice the same way.
                for (int i = 0; len > i * maxCount; i++) {
                    int endIndex = Math.min((i + 1) * maxCount, len);
                    // subList returns a view backed by commonList rather than a copy.
                    List<BaseSingleEntity> subList = commonList.subList(
                            i * maxCount, endIndex);
                    BatchEventUploadTask task = new BatchEventUploadTask(
                            context, subList);
                    // A batch whose task type is forbidden is not sent but passed to saveRecord,
                    // and no waitInBatch follows it.
                    if (!StatDispatcher.isForbidden(task
                            .getType())) {
                        task.upload(false);
                        statistics.waitInBatch();
                    } else {
                        task.saveRecord();
                    }
                }
            }
        }

        List<BaseSingleEntity> errorList = null;
        if (action == null || "error".equals(action)) {
            errorList = CipherDataHelper.getInstance(context)
                    .query("error");
            if (errorList != null && !errorList.isEmpty()) {
                int len = errorList.size();
                for (int i = 0; len > i * maxCount; i++) {
                    int endIndex = Math.min((i + 1) * maxCount, len);
                    List<BaseSingleEntity> subList = errorList.subList(
                            i * maxCount, endIndex);
                    BatchErrorUploadTask task = new BatchErrorUploadTask(
                            context, subList);
                    if (!StatDispatcher.isForbidden(task
                            .getType())) {
                        task.upload(false);
                        statistics.waitInBatch();
                    } else {
                        task.saveRecord();
                    }
                }
            }
        }
        List<BaseSingleEntity> logList = null;
        if (action == null || "log_event".equals(action)) {
            logList = CipherDataHelper.getInstance(context).query("log_event");
            if (logList != null && !logList.isEmpty()) {
                int len = logList.size();
                for (int i = 0; len > i * maxCount; i++) {
                    int endIndex = Math.min((i + 1) * maxCount,
                            len);
                    List<BaseSingleEntity> subList = logList
                            .subList(i * maxCount, endIndex);
                    BatchLogUploadTask task = new BatchLogUploadTask(
                            context, subList);
                    if (!StatDispatcher.isForbidden(task
                            .getType())) {
                        task.upload(false);
                        statistics.waitInBatch();
                    } else {
                        task.saveRecord();
                    }
                }
            }
        }
        // This runs whether or not any table had entries, e.g. also when the action matches none
        // of the three names.
        statistics.checkAndUpload(context);
    }
}
