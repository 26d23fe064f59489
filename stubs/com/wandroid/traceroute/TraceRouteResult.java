/*
 * Stand-in for the traceroute library's result (a native AAR, not served): the route and ping text.
 */
package com.wandroid.traceroute;

public class TraceRouteResult {
    private final String data;
    private final String pingData;

    TraceRouteResult(String data, String pingData) {
        this.data = data;
        this.pingData = pingData;
    }

    public String getData() {
        return data;
    }

    public String getPingData() {
        return pingData;
    }
}
