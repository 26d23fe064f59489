package com.nd.analytics.model.entity;

import android.content.Context;

import com.nd.analytics.storage.FailureListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What an upload task stores and sends: its data under the request's data key, and whether it is
 * to go up at once after it is stored.
 */
public abstract class AnalyticsRecord {

    /**
     * Told the result of storing a record (0 stored, 1 failed).
     */
    public interface SaveCallback {
        void onResult(int code, String message);
    }

    /**
     * A record that needs the context of its task.
     */
    public interface ContextAware {
        void setContext(Context context);
    }

    private boolean uploadNow;
    private FailureListener failureListener;

    /**
     * A JSONObject for one record, a JSONArray for a batch.
     */
    public abstract Object getData();

    /**
     * The parameters in key order as "k=v&k=v", the excluded keys left out. The checksum is the
     * digest of this text followed by the app key.
     */
    public String getSignContent(Map<String, Object> params, String[] excludedKeys) {
        List<String> excluded = Arrays.asList(excludedKeys);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (!excluded.contains(entry.getKey())) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * The immediate upload is asked for once: once its request is built, the record is a plain
     * stored one.
     */
    public void onRequestBuilt() {
        uploadNow = false;
    }

    public void setUploadNow(boolean uploadNow) {
        this.uploadNow = uploadNow;
    }

    public void setFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public boolean hasCallback() {
        return uploadNow;
    }

    /**
     * Hands the storing result on to the failure listener, which uploads the record.
     */
    public SaveCallback getCallback() {
        if (failureListener == null) {
            return null;
        }
        return new SaveCallback() {
            @Override
            public void onResult(int code, String message) {
                failureListener.onFailure(code, message);
            }
        };
    }
}
