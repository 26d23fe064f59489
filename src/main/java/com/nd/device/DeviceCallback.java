package com.nd.device;

/**
 * Receives a device id (or a device token) once it is known.
 */
public interface DeviceCallback {
    void onResult(String result);
}
