/*
 * Stand-in for the traceroute library (a native AAR, not served). The JVM sends no packet with a
 * chosen TTL, so the route is the one hop to the resolved address; the pings are
 * InetAddress.isReachable probes. It works on a worker thread and answers on the main thread. With
 * the limit on, a URL traced less than limitRepeatTime seconds ago is refused.
 */
package com.wandroid.traceroute;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class TraceRoute {
    private static final TraceRoute instance = new TraceRoute();
    private final Map<String, Long> lastTraced = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int limitRepeatTime;

    public static TraceRoute getInstance() {
        return instance;
    }

    public TraceRoute setLimitRepeatTime(int seconds) {
        limitRepeatTime = seconds;
        return this;
    }

    public void trace(Context context, final TracerParam param) {
        synchronized (lastTraced) {
            Long last = lastTraced.get(param.url);
            if (param.limit && last != null && System.currentTimeMillis() - last < limitRepeatTime * 1000L) {
                post(param.callback, null, "traced less than " + limitRepeatTime + " s ago");
                return;
            }
            lastTraced.put(param.url, System.currentTimeMillis());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = Uri.parse(param.url).getHost();
                if (host == null) {
                    host = param.url;
                }
                try {
                    InetAddress address = InetAddress.getByName(host);
                    long start = System.currentTimeMillis();
                    boolean reached = address.isReachable(1000);
                    String route = "1  " + address.getHostAddress() + "  "
                            + (reached ? (System.currentTimeMillis() - start) + " ms" : "*") + "\n";
                    StringBuilder ping = new StringBuilder();
                    for (int i = 1; i <= param.pingMax; i++) {
                        start = System.currentTimeMillis();
                        ping.append("seq=").append(i).append(address.isReachable(1000)
                                ? " time=" + (System.currentTimeMillis() - start) + " ms\n" : " timeout\n");
                    }
                    post(param.callback, new TraceRouteResult(route, ping.toString()), null);
                } catch (Exception e) {
                    post(param.callback, null, "unknown host " + host + ": " + e.getMessage());
                }
            }
        }).start();
    }

    private void post(final TraceRouteCallback callback, final TraceRouteResult result, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callback.onUpdate(result.getData());
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(-1, error);
                }
            }
        });
    }
}
