/*
 * Device-info listener for the DeviceInitTask path. It ignores all five reported values and queues
 * a ConfigStatTask through ThreadUtils.runOnUiThread; that task then reads the statTask and appId
 * held here.
 */
package com.nd.analytics.sdk.core;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.analytics.common.utils.device.DeviceHelper;

class DeviceInfoCallback implements DeviceHelper.OnDeviceInfoListener {
    final DeviceInitTask statTask;

    final String appId;

    DeviceInfoCallback(DeviceInitTask statTask, String appId) {
        this.statTask = statTask;
        this.appId = appId;
    }

    @Override
    public void onDeviceInfo(String first, String second, String third, String fourth, String fifth) {
        ThreadUtils.runOnUiThread(new ConfigStatTask(this));
    }
}
