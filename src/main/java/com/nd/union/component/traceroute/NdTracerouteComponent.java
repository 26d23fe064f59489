/*
 * Runs a traceroute for the "tracerRoute" action and reports the outcome through the caller's
 * callback as a JSON string. doTracerRoute reads the target url and limits from the Bundle and
 * starts the shared TraceRoute instance. Its result handlers build JSON with url, traceroute_info,
 * ping_info and message keys through the two toJson overloads.
 */
package com.nd.union.component.traceroute;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.wandroid.traceroute.TraceRoute;
import com.wandroid.traceroute.TraceRouteCallback;
import com.wandroid.traceroute.TraceRouteResult;
import com.wandroid.traceroute.TracerParam;

import org.json.JSONObject;

public class NdTracerouteComponent implements IComponent {
    private static final int PING_MAX = 20;
    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
        // Any other action does nothing and never invokes the callback; sendMessage returns false
        // in every case.
        switch (action) {
            case "tracerRoute":
                // Unchecked cast: the callback is treated as taking a String, the JSON text that
                // doTracerRoute delivers.
                doTracerRoute(context, bundle, (UnionCallback<String>) callback);
                break;
        }
        return false;
    }

    /**
     * Yields an empty string when data is null or a put throws, so callers may receive "" instead
     * of JSON.
     */
    private String toJson(String url, TraceRouteResult data){
        if (data != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("traceroute_info", data.getData());
                json.put("ping_info", data.getPingData());
                json.put("message", "Success");
                return json.toString();
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private String toJson(String url, String error){
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("traceroute_info", "");
            json.put("ping_info", "");
            json.put("message", error);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void doTracerRoute(Context context, Bundle bundle, final UnionCallback<String> callback) {
        if (callback == null) {
            return;
        }
        // Absent keys default to limit true, repeat time 30 and pinMax 20.
        boolean limit = bundle.getBoolean("isLimit", true);
        int time = bundle.getInt("limitRepeatTime", 30);
        final String url = bundle.getString("url");
        int pinMax = bundle.getInt("pinMax", PING_MAX);

        // A null or empty url reports code -2 with a null payload and starts no trace.
        if(TextUtils.isEmpty(url)) {
            callback.callback(-2, null);
            return;
        }
        TraceRoute.getInstance().setLimitRepeatTime(time)
                .trace(context, new TracerParam(url, pinMax, limit, new TraceRouteCallback() {
                    @Override
                    public void onUpdate(String data) {
                    }

                    @Override
                    public void onSuccess(TraceRouteResult result) {
                        callback.callback(0, toJson(url, result));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Failure also reports code 0; only the "message" field, which holds the
                        // failure text instead of Success, tells it apart.
                        callback.callback(0, toJson(url, msg));
                    }

                    @Override
                    public void onCancel() {
                    }
                }));
    }
}
