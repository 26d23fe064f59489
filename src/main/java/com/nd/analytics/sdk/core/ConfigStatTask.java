/*
 * Runs after DeviceInfoCallback receives device info. If StatDispatcher reports a valid
 * configuration, it initializes the AnalyticsManager singleton with the DeviceInitTask owner's
 * context, that task's config and the callback's appId. Otherwise it logs that the statistics
 * parameters are missing and initialization failed.
 */
package com.nd.analytics.sdk.core;

import com.nd.analytics.common.utils.Logger2;

class ConfigStatTask implements Runnable {

    final DeviceInfoCallback deviceCallback;

    ConfigStatTask(DeviceInfoCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void run() {
        if (StatDispatcher.isConfigValid()) {
            DeviceInitTask task = deviceCallback.statTask;
            AnalyticsManager.getInstance().init(task.owner.context,
                    task.config, deviceCallback.appId);
        } else {
            Logger2.error(deviceCallback.statTask.owner.context, "NdAnalytics",
                    "未配置统计参数，统计初始化失败");
        }
    }
}
