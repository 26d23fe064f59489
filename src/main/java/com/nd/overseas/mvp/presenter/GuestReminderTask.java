/*
 * Runnable that shows the guest login reminder dialog. It carries the presenter, context and login
 * arguments so the confirm listener can resume with requestStorePermission.
 */
package com.nd.overseas.mvp.presenter;

import android.app.Activity;
import android.content.Context;

import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.SdkUtil;

class GuestReminderTask implements Runnable {

    final Context context;
    final GuestLoginPresenter presenter;
    /**
     * The isSilentLogin value from loginSilently; when true, login failures show no toast.
     */
    final boolean isSilentLogin;
    /**
     * The caller's login listener, handed unchanged to requestStorePermission once the reminder is
     * confirmed.
     */
    final NdCallbackListener listener;

    GuestReminderTask(GuestLoginPresenter presenter, Context context, boolean isSilentLogin, NdCallbackListener listener) {
        this.presenter = presenter;
        this.context = context;
        this.isSilentLogin = isSilentLogin;
        this.listener = listener;
    }

    @Override
    public void run() {
        String appName = SdkUtil.getAppName(context);
        // The app name fills three placeholders in the localized reminder text.
        String message = LanguageUtils.getString(context, Res.string.nd_guest_login_reminder, appName, appName, appName);
        String confirmText = LanguageUtils.getString(context, Res.string.nd_confirm);
        // The context must be an Activity for this cast. Confirming the dialog triggers
        // ReminderConfirmListener, which starts the permission request.
        LoginDialogHelper.showConfirmDialog((Activity) context, null, message, confirmText, new ReminderConfirmListener(this));
    }
}
