package com.nd.analytics.storage;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.model.entity.AnalyticsRecord;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.paysdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the rows of the old plain database into the cipher database, then deletes the old file.
 */
class SyncTask implements AnalyticsDatabaseHelper.ResultCallback<List<BaseSingleEntity>> {

    final CipherDataHelper helper;

    SyncTask(CipherDataHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSuccess(final List<BaseSingleEntity> result) {
        // This may run on the thread that is still creating the cipher database: the rows are
        // queued from the UI thread, so that a worker writes them once the database is open.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.insertAll(new ArrayList<AnalyticsRecord>(result));
            }
        });
        AnalyticsDatabaseHelper.getInstance(helper.appContext).deleteDatabase();
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        Logger2.error(helper.appContext, "NdAnalytics", "AnalyticsDB read failed:" + errorMessage);
    }
}
