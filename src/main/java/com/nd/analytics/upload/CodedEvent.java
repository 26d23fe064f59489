package com.nd.analytics.upload;

import android.content.Context;

/**
 * A standard event, such as the lifecycle's sdk_start_session: its code, name and category.
 */
public class CodedEvent extends CustomEventUploadTask {

    public CodedEvent(Context pContext, String eventCode, String eventName, String sdkSessionId, String extra, String category) {
        super(pContext, eventCode, eventName, sdkSessionId, extra, category);
    }

    @Override
    protected String getEventName() {
        return "standard_event";
    }
}
