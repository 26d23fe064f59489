/*
 * Ends the V1 token upload. It hides the loading dialog and replays the original init code, data
 * and message to the init callback whatever the upload returned, then logs upload success or
 * failure.
 */
package com.nd.union.request;

import com.nd.union.UnionCallback;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.mvp.manager.DialogManager;

class DeviceTokenUploadCallback extends UnionCallback<String> {
    final DeviceTokenRunnable runnable;

    DeviceTokenUploadCallback(DeviceTokenRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void callback(int code, String data) {
        DialogManager.hideLoadingDialog();
        UnionCallback<Void> initCallback = runnable.messageCallback.deviceTokenCallback.resultCallback;
        if (initCallback != null) {
            initCallback.setMessage(runnable.messageCallback.deviceTokenCallback.message);
            initCallback.callback(runnable.messageCallback.deviceTokenCallback.code,
                    runnable.messageCallback.deviceTokenCallback.data);
        }
        // The upload code here only chooses the log entry; it never changes what init reported
        // above.
        if (code == 0) {
            AnalyHelper.logUploadDeviceTokenSuccess(runnable.messageCallback.deviceTokenCallback.context, data);
        } else {
            AnalyHelper.logUploadDeviceTokenFail(runnable.messageCallback.deviceTokenCallback.context, code, getMessage());
        }
    }
}
