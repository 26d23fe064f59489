/*
 * Acts as the FailureListener that send attaches to a record, calling the owning task's uploadNow.
 */
package com.nd.analytics.upload;

import com.nd.analytics.storage.FailureListener;

class ReportCallback implements FailureListener {

    final BaseUploadTask task;

    ReportCallback(BaseUploadTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(int errorCode, String message) {
        // The error code and message are ignored, so every failure leads to an immediate upload.
        task.uploadNow();
    }
}
