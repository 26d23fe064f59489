/*
 * Logging-only UploadCallback whose messages are tagged "init again"; it takes its log context
 * from the RepeatInitTask it holds. Unlike InitCallback it prints no stack trace, so a null
 * exception only shows as null in the message.
 */
package com.nd.analytics.sdk.core;

import com.nd.analytics.common.utils.Logger2;
import com.nd.analytics.net.http.callback.UploadCallback;

class RepeatInitCallback implements UploadCallback {
    final RepeatInitTask initTask;

    RepeatInitCallback(RepeatInitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        Logger2.info(initTask.context, "NdAnalytics", "init again>>onSuccess::state=" + state + ";stateMsg=" + stateMsg);

    }

    @Override
    public void onFailed(int errorCode, Exception e) {
        Logger2.error(initTask.context, "NdAnalytics", "init again>>onFailed::errorCode=" + errorCode + ";e=" + e);
    }
}
