package com.nd.net.utils;

import java.util.Map;

import org.json.JSONObject;

public class NetWorkUtils {
    /**
     * The phases of one request in ms (dns, connect, request, response), taken from its timing
     * record, with its url and any error; phases that did not happen are left out.
     */
    public static JSONObject transformToTraceJSON(Map<String, Object> model) {
        JSONObject json = new JSONObject();
        if (model == null) {
            return json;
        }
        try {
            json.put("url", model.get("url"));
            json.putOpt("error", model.get("error"));
            putSpan(json, model, "dnsTime", "dnsStart", "dnsEnd");
            putSpan(json, model, "connectTime", "connectStart", "connectEnd");
            putSpan(json, model, "requestTime", "requestStart", "responseStart");
            putSpan(json, model, "responseTime", "responseStart", "responseEnd");
            putSpan(json, model, "totalTime", "callStart", "callEnd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void putSpan(JSONObject json, Map<String, Object> model, String name, String start, String end) throws Exception {
        Object from = model.get(start);
        Object to = model.get(end);
        if (from instanceof Long && to instanceof Long) {
            json.put(name, (Long) to - (Long) from);
        }
    }
}
