/*
 * Counterpart of ConfigStatTask for the ConfigInitTask path. With a valid StatDispatcher
 * configuration, it initializes the AnalyticsManager singleton with that task's context, the
 * callback's config and an empty appId. Otherwise it logs the missing-parameter error.
 */
package com.nd.analytics.sdk.core;

import com.nd.analytics.common.utils.Logger2;

class DefaultStatTask implements Runnable {

    final DeviceInfoConfigCallback deviceCallback;

    DefaultStatTask(DeviceInfoConfigCallback deviceCallback) {
        this.deviceCallback = deviceCallback;
    }

    @Override
    public void run() {
        if (StatDispatcher.isConfigValid()) {
            AnalyticsManager.getInstance().init(deviceCallback.statTask.context,
                    deviceCallback.config, "");
        } else {
            Logger2.error(deviceCallback.statTask.context, "NdAnalytics",
                    "未配置统计参数，统计初始化失败");
        }
    }
}
