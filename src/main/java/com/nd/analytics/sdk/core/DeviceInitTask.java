package com.nd.analytics.sdk.core;

import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.config.AnalyConfig;

/**
 * Waits for the device SDK; its fingerprint goes into the device-info upload.
 */
class DeviceInitTask implements InitResultListener {

    final ConfigInitTask owner;
    final AnalyConfig config;

    DeviceInitTask(ConfigInitTask owner, AnalyConfig config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public void onResult(String fingerDevice) {
        DeviceHelper.getDeviceInfo(owner.context, new DeviceInfoCallback(this, fingerDevice));
    }
}
