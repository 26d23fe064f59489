package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.common.utils.device.DeviceHelper;
import com.nd.analytics.sdk.config.AnalyConfig;

/**
 * Runs init off the UI thread: merges the config over the manifest's values, then starts the
 * device SDK when the app has it, or else goes on with the device's own info.
 */
class ConfigInitTask implements Runnable {

    final AnalyConfig config;
    final Context context;

    ConfigInitTask(AnalyConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public void run() {
        AnalyConfig merged = StatDispatcher.initConfig(config);
        if (!DeviceSdkInitializer.initDeviceSdk(context, merged, new DeviceInitTask(this, merged))) {
            DeviceHelper.getDeviceInfo(context, new DeviceInfoConfigCallback(this, merged));
        }
    }
}
