/*
 * Writes a timestamp in ms into the shared IDataPoolHandleImpl record of one request id for each
 * OkHttp phase handled here. NetWorkUtils later pairs these timestamps into phase durations. Every
 * listener made by the factory from get writes under that factory's id.
 */
package com.nd.net.stetho;

import com.nd.net.data.IDataPoolHandleImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * Records when each phase of one request starts and ends into IDataPoolHandleImpl, under the
 * request's id.
 */
public class NetworkListener extends EventListener {
    /**
     * This counter is shared by all listeners. Because incrementAndGet is atomic, the first id is
     * 1 and ids stay distinct across threads.
     */
    private static final AtomicInteger nextRequestId = new AtomicInteger();
    private final String requestId;

    private NetworkListener(String requestId) {
        this.requestId = requestId;
    }

    public static int getNextRequestId() {
        return nextRequestId.incrementAndGet();
    }

    /**
     * Calls that share this factory share one record, so a later mark replaces an earlier one of
     * the same name.
     */
    public static EventListener.Factory get(final String requestId) {
        return new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new NetworkListener(requestId);
            }
        };
    }

    private void mark(String event) {
        IDataPoolHandleImpl.getInstance().record(requestId, event, System.currentTimeMillis());
    }

    @Override
    public void callStart(Call call) {
        IDataPoolHandleImpl.getInstance().record(requestId, "url", call.request().url().toString());
        mark("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        mark("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
        mark("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
        mark("connectStart");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
        mark("connectEnd");
    }

    @Override
    public void requestHeadersStart(Call call) {
        // The key names differ from the callback names. The request phase spans requestStart to
        // responseStart.
        mark("requestStart");
    }

    @Override
    public void responseHeadersStart(Call call) {
        mark("responseStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        mark("responseEnd");
    }

    @Override
    public void callEnd(Call call) {
        mark("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        IDataPoolHandleImpl.getInstance().record(requestId, "error", String.valueOf(ioe.getMessage()));
        // A failure ends the call under the same callEnd key, so totalTime is still computed. The
        // error is kept as "null" when the exception has no message.
        mark("callEnd");
    }
}
