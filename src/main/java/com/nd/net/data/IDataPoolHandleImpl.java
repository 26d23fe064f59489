package com.nd.net.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The timing records of requests in flight, by request id: event name to time in ms, plus "url".
 */
public class IDataPoolHandleImpl {
    private static final IDataPoolHandleImpl instance = new IDataPoolHandleImpl();
    private final Map<String, Map<String, Object>> models = new HashMap<>();

    public static IDataPoolHandleImpl getInstance() {
        return instance;
    }

    public synchronized void record(String requestId, String key, Object value) {
        Map<String, Object> model = models.get(requestId);
        if (model == null) {
            model = new HashMap<>();
            models.put(requestId, model);
        }
        model.put(key, value);
    }

    /**
     * A copy of the record, or null when the id has none.
     */
    public synchronized Map<String, Object> getNetworkTraceModel(String requestId) {
        Map<String, Object> model = models.get(requestId);
        return model == null ? null : new HashMap<>(model);
    }

    public synchronized void removeNetworkTraceModel(String requestId) {
        models.remove(requestId);
    }
}
