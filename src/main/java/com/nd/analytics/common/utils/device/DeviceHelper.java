/*
 * Collects the device's identity values (Android ID, brand, model, OS release and the configured
 * device type) and passes them synchronously to a callback.
 */
package com.nd.analytics.common.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.nd.analytics.constant.ConstantParam;

public class DeviceHelper {

    public interface OnDeviceInfoListener {
        void onDeviceInfo(String androidId, String brand, String model, String osVersion, String deviceType);
    }

    /**
     * Reads the device's values and hands them to the listener on the calling thread.
     */
    public static void getDeviceInfo(Context context, OnDeviceInfoListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // device_type is read from ConstantParam as it stands and is null until something sets it.
        listener.onDeviceInfo(androidId, Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, ConstantParam.device_type);
    }
}
