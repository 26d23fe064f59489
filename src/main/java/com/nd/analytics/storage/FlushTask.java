package com.nd.analytics.storage;

import com.nd.analytics.model.entity.AnalyticsRecord;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;

/**
 * Writes the queued records into the database on a worker thread, then lets the next insert start
 * another flush.
 */
class FlushTask implements Runnable {

    final CipherDataHelper helper;

    FlushTask(CipherDataHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        while (true) {
            for (PendingEntity pending; (pending = helper.pendingQueue.poll()) != null; ) {
                AnalyticsRecord record = pending.getEntity();
                if (record instanceof BatchEntity) {
                    for (BaseSingleEntity entity : ((BatchEntity) record).getEntities()) {
                        helper.insertRecord(pending.getName(), entity);
                    }
                } else {
                    helper.insertRecord(pending.getName(), (BaseSingleEntity) record);
                }
            }
            helper.flushing = false;
            // A record queued while the flag was still set started no flush: take it here.
            if (helper.pendingQueue.isEmpty() || helper.flushing) {
                return;
            }
            helper.flushing = true;
        }
    }
}
