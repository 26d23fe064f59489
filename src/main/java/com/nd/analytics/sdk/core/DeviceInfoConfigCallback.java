/*
 * Device-info listener for the ConfigInitTask path, holding that task and its AnalyConfig. It
 * discards the five reported values and queues a DefaultStatTask through
 * ThreadUtils.runOnUiThread, which later reads both fields.
 */
package com.nd.analytics.sdk.core;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.config.AnalyConfig;

class DeviceInfoConfigCallback implements DeviceHelper.OnDeviceInfoListener {
    final ConfigInitTask statTask;

    final AnalyConfig config;

    DeviceInfoConfigCallback(ConfigInitTask statTask, AnalyConfig config) {
        this.statTask = statTask;
        this.config = config;
    }

    @Override
    public void onDeviceInfo(String first, String second, String third, String fourth, String fifth) {
        //回调发送到主线程
        ThreadUtils.runOnUiThread(new DefaultStatTask(this));
    }
}
