/*
 * Self-rescheduling heartbeat. Each run sends an extra event for eventId through the manager, then
 * posts itself again on the manager's handler, so a single post keeps the loop going. The loop
 * ends once the "heart" type is forbidden; that branch also clears heartbeatRunning.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.constant.ConstantParam;

class HeartbeatTask implements Runnable {
    final Context context;

    final AnalyticsManager statistics;

    final String eventId;

    final int intervalSeconds;

    HeartbeatTask(AnalyticsManager statistics, Context context, String eventId, int intervalSeconds) {
        this.statistics = statistics;
        this.context = context;
        this.eventId = eventId;
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public void run() {
        if (StatDispatcher.isForbidden("heart")) {
            Logger2.warn(context, "NdAnalytics", "心跳上报已被禁止");
            statistics.heartbeatRunning = false;

            // Drops any queued copies of this task. Since this branch does not repost, nothing
            // remains to run.
            statistics.handler.removeCallbacks(this);
        } else {
            statistics.sendExtraEvent(context, eventId);
            // A positive intervalSeconds is used as given, e.g. 30 becomes 30000 ms. Zero or a
            // negative value falls back to ConstantParam.heart_interval.
            if (intervalSeconds > 0) {
                statistics.handler.postDelayed(this, intervalSeconds * 1000);
            } else {
                statistics.handler.postDelayed(this,
                        ConstantParam.heart_interval * 1000);
            }
        }
    }
}
