/*
 * Finishes an init on the UI thread. It hides the dialogs that init showed, records the outcome in
 * SdkManager.initialized, logs it for analytics, and then passes the code, message and result to
 * the caller.
 */
package com.nd.union.internal;

import com.nd.union.analy.AnalyHelper;
import com.nd.union.mvp.manager.DialogManager;

class InitResultRunnable implements Runnable {
    final InitCallback initCallback;
    final int resultCode;
    final Void result;

    InitResultRunnable(InitCallback initCallback, int code, Void result) {
        this.initCallback = initCallback;
        this.resultCode = code;
        this.result = result;
    }

    @Override
    public void run() {
        // Init showed the loading dialog only when closeInitLoading was false.
        if (!initCallback.closeInitLoading) {
            DialogManager.hideLoadingDialog();
        }
        DialogManager.hideMaskDialog();
        // Only code 0 counts as success; under the V3 API, login and switchAccount refuse to run
        // while the flag is false.
        if (resultCode == 0) {
            SdkManager.initialized = true;
            AnalyHelper.logOnInitSuccess(initCallback.context, "{}");
        } else {
            SdkManager.initialized = false;
            AnalyHelper.logOnInitFail(initCallback.context, resultCode, initCallback.getMessage());
        }
        initCallback.callback.setMessage(initCallback.getMessage());
        initCallback.callback.callback(resultCode, result);
    }
}
