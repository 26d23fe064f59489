/*
 * Stand-in for the traceroute library's request (a native AAR, not served): the host or URL, how
 * many pings, whether repeats are limited, and the callback.
 */
package com.wandroid.traceroute;

public class TracerParam {
    final String url;
    final int pingMax;
    final boolean limit;
    final TraceRouteCallback callback;

    public TracerParam(String url, int pingMax, boolean limit, TraceRouteCallback callback) {
        this.url = url;
        this.pingMax = pingMax;
        this.limit = limit;
        this.callback = callback;
    }
}
