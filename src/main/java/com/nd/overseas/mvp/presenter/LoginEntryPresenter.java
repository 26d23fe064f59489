/*
 * Drives the first login screen: it opens the account or themed login dialog, fills the view with
 * third-party login buttons, sends a chosen platform into the inherited thirdLogin flow, and
 * decides what the back key does. The view and the game's callback are fixed at construction and
 * handed to every dialog it opens, so each login path reports to that one callback. Back handling
 * depends on the configured main login type and on the shared DialogManager stack.
 */
package com.nd.overseas.mvp.presenter;

import android.text.TextUtils;

import com.nd.overseas.account.AccountStore;
import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginEntryPresenter;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.iview.ILoginView;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

public class LoginEntryPresenter extends BaseLoginPresenter implements ILoginEntryPresenter {

    /**
     * Last list parsed for display; it is written only inside loadThirdLoginList's task, so it
     * stays null until that task has run.
     */
    private List<LoginConfig> thirdPlatformList;

    private ILoginView view;
    private NdCallbackListener<NdUserInfo> callback;

    public LoginEntryPresenter(ILoginView view, NdCallbackListener<NdUserInfo> callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void showAccountLogin() {
        LoginDialogHelper.showAccountLogin(view.getActivityContext(), "", false, callback);
    }

    @Override
    public void loadThirdLoginList() {
        if (SdkContext.getInstance().getSdkConfig().isShowThirdLogin()) {
            // Built once so the cached path and the fetch path render the list the same way; it
            // rereads the config's thirdLoginList on each run and so sees whatever the request
            // left there.
            final Runnable showListTask = new Runnable() {
                @Override
                public void run() {
                    thirdPlatformList = SdkUtil.parsePlatformList(ThirdManager.getLoginConfigs(), SdkContext.getInstance().getConfig().thirdLoginList, false);
                    view.showThirdLoginList(thirdPlatformList);
                }
            };
            // A null or empty cached list triggers a request for the login types before anything
            // is shown; a non-empty one is shown at once without a loading indicator.
            if (SdkContext.getInstance().getConfig().thirdLoginList == null || SdkContext.getInstance().getConfig().thirdLoginList.isEmpty()) {
                view.showLoading();

                BindRequest.requestThirdLoginTypes(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void info) {
                        view.hideLoading();
                        // Runs whatever the request's code, so the view always gets a list,
                        // possibly empty, once loading ends.
                        showListTask.run();
                        // The server message is toasted only when no default third-party list is
                        // configured, the request failed (code not 0) and a message exists; any
                        // other failure stays silent.
                        if (SdkContext.getInstance().getSdkConfig().isDefaultThirdLoginEmpty() && code != 0 && !TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                });
            } else {
                showListTask.run();
            }
        }
    }

    @Override
    public void showLoginDialog() {
        // Only the "cop" and "cop_u3d" themes use the inherited themed dialog; any other theme, or
        // a null SDK config, falls back to the standard login dialog.
        if (SdkContext.getInstance().getSdkConfig() != null && ("cop".equals(SdkContext.getInstance().getSdkConfig().getTheme()) || "cop_u3d".equals(SdkContext.getInstance().getSdkConfig().getTheme()))) {
            showThemeLoginDialog(view, callback, false, true);
        } else {
            LoginDialogHelper.showLogin(view.getActivityContext(), true, callback);
        }
    }

    @Override
    public void onBackPressed() {
        if (SdkContext.getInstance().getSdkConfig().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
            // With fast login enabled and at least one saved account, back returns to the
            // saved-account list instead of cancelling; the stack is cleared first so only that
            // list remains.
            if (SdkContext.getInstance().getSdkConfig().isShowFastLoginList()
                    && AccountStore.hasAccounts(view.getActivityContext())) {
                DialogManager.clear();
                DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(),
                        new Class[]{boolean.class, NdCallbackListener.class},
                        new Object[]{false, callback});
            } else {
                DialogManager.clear();
                // -12: login cancelled
                callback.callback(-12, null);
                LoginReporter.reportCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        } else {
            // Other main login types pop one dialog; cancellation is reported only when that pop
            // leaves the stack empty, that is, when back was pressed on the last dialog.
            DialogManager.back();
            if (DialogManager.isEmpty()) {
                callback.callback(-12, null);
                LoginReporter.reportCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        }
    }

    @Override
    public void onPlatformSelected(LoginConfig config) {
        // A null selection is ignored and nothing reaches the callback.
        if (config == null) {
            return;
        }
        thirdLogin(view, config, callback);
    }
}
