package com.nd.analytics.upload;

import android.content.Context;

/**
 * A log event: stored apart from the other events and sent in the log batches.
 */
public class CustomEvent extends CustomEventUploadTask {

    public CustomEvent(Context pContext, String eventCode, String eventName, String sdkSessionId, String extra, String category) {
        super(pContext, eventCode, eventName, sdkSessionId, extra, category);
    }

    @Override
    protected String getEventName() {
        return "log_event";
    }

    @Override
    public String getType() {
        return "log";
    }
}
