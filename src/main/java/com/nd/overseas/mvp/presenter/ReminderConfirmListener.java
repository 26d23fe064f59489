/*
 * Confirm handler for the guest reminder dialog. It lets the dialog close, logs the confirmation,
 * and resumes guest login by requesting storage permission with the task's saved arguments.
 */
package com.nd.overseas.mvp.presenter;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.mvp.presenter.ipresenter.RetryDialogListener;

class ReminderConfirmListener implements RetryDialogListener {

    final GuestReminderTask task;

    ReminderConfirmListener(GuestReminderTask task) {
        this.task = task;
    }

    @Override
    public boolean canDismiss() {
        // Always true, so confirming always closes the dialog.
        return true;
    }

    @Override
    public void onRetry() {
        AnalyticsHelper.customEvent(task.context,
                "ndsdk_guest_permission_confirm",
                "游客登录申请权限提示确认",
                "",
                "游客登录权限申请");
        // isSilentLogin is passed on from loginSilently unchanged.
        task.presenter.requestStorePermission(task.context, task.isSilentLogin, task.listener);
    }
}
