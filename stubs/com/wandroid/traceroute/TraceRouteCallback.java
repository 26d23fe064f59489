/*
 * Stand-in for the traceroute library's callback (a native AAR, not served).
 */
package com.wandroid.traceroute;

public interface TraceRouteCallback {
    void onUpdate(String data);

    void onSuccess(TraceRouteResult result);

    void onFailed(int code, String msg);

    void onCancel();
}
