/*
 * Drives an account-and-password login screen: submit checks the fields read from the LoginView,
 * asks for confirmation when the current session is a guest session, and then sends the salted
 * password through BindRequest.login. The nested LoginCallback restores the view and reports
 * success to the constructor's callback. On code -42 it opens a verification dialog, and a
 * successful verification repeats doLogin with the same credentials; any other code goes through
 * onLoginFailed. login runs a guest login instead, and from the third failure on it shows a
 * guest-failure dialog whose retry starts a guest login again.
 */
package com.nd.overseas.mvp.presenter;

import android.os.SystemClock;
import android.text.TextUtils;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.RetryDialogListener;
import com.nd.overseas.mvp.view.iview.LoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.serect.SecretCodec;
import com.nd.overseas.widget.NdToast;

/**
 * 帐号密码登录的presenter
 */
public class AccountPasswordPresenter extends BaseLoginPresenter implements ILoginPresenter {
    LoginView view;
    NdCallbackListener<NdUserInfo> callback;
    /**
     * Time from SystemClock.elapsedRealtime of the last empty-password toast; starting at 0 lets
     * the first such toast show.
     */
    private long lastToastTime;
    /**
     * Counts failed guest logins from login(); nothing shown resets it, so once it reaches 2 every
     * later failure opens the failure dialog.
     */
    private int retryCount;

    public AccountPasswordPresenter(LoginView view, NdCallbackListener<NdUserInfo> callback) {
        this.view = view;
        this.callback = callback;
        lastToastTime = 0;
        retryCount = 0;
    }

    /**
     * 处理登录成功
     */
    final void onLoginSuccess() {
        // Dialogs are cleared before the success is passed on, and the user info comes from
        // SdkContext rather than from the request.
        DialogManager.clear();
        callback.callback(0, SdkContext.getInstance().getUserInfo());
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_account_success", "账号登录成功", "{\"source\":\"account\"}", "正常登录");
    }

    private void showGuestLoginFailDialog() {
        DialogManager.clear();
        // Only the retry button does anything: it opens the guest login again with the same caller
        // callback.
        LoginDialogHelper.showRetryDialog(view.getActivityContext(), 0, Res.string.nd_geuest_login_fail_result, Res.string.nd_confirm, new RetryDialogListener() {
            @Override
            public void onRetry() {
                //重试直接游客账号登录
                LoginDialogHelper.showGuestLogin(view.getActivityContext(), true, callback);
            }

            @Override
            public boolean onCancel() {
                //取消，不做处理
                return true;
            }
        });
    }

    @Override
    public void login() {
        // Wraps the caller's callback so failures can be counted before the result is forwarded.
        NdCallbackListener listener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo info) {
                if (code != 0) {
                    // Trace: failures 1 and 2 raise retryCount to 1 and 2 and show a toast;
                    // failure 3 finds 2 and shows the dialog instead.
                    if (retryCount >= 2) {
                        showGuestLoginFailDialog();
                    } else {
                        retryCount++;
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    }
                }
                // The result text is copied before forwarding, so the caller gets it with every
                // code, success included.
                callback.setResult(getResult());
                callback.callback(code, info);
            }
        };
        guestLogin(view, listener, false, false);
    }

    @Override
    public void submit() {
        final String account = view.getUserName();
        final String password = view.getPassword();
        // A name made only of spaces is rejected like an empty one, and focus moves to the name
        // field.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(account.trim())) {
            NdToast.showToast(view.getActivityContext(), Res.string.nd_account_check);
            view.getUserNameEt().requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            // Throttles the toast: after a toast at 10000 ms, a press at 12000 ms gives 2000,
            // which is not over 3000, so no toast, though focus still moves.
            if (SystemClock.elapsedRealtime() - lastToastTime > 3 * 1000) {
                NdToast.showToast(view.getActivityContext(), Res.string.nd_password_null);
                lastToastTime = SystemClock.elapsedRealtime();
            }
            view.getPasswordEt().requestFocus();
            return;
        }
        confirmAccountSwitch(account, password);
        // This runs after confirmAccountSwitch returns, so for a guest session it is logged when
        // the dialog opens, before the user confirms.
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_submit", "账号密码页面，点击登录", "", "正常登录");
    }

    private void confirmAccountSwitch(final String account, final String password) {
        // For a guest session, login waits for the user's confirmation; cancel does nothing and
        // leaves the form as it is.
        if (SdkContext.getInstance().isGuestLogin()) {
            LoginDialogHelper.showConfirmDialog(view.getActivityContext(), 0, Res.string.nd_change_login_account_content, Res.string.nd_alert_default_cancel_tip, Res.string.nd_alert_default_confirm_tip, new DialogConfirmListener() {
                @Override
                public void onConfirm() {
                    doLogin(account, password);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_confirm", "切换游客账号时--点击二次确认登录按钮", "{}", "游客登录");
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            doLogin(account, password);
        }
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_login_show", "切换游客账号时--弹出二次确认框", "{}", "游客登录");
    }

    private void doLogin(String account, String password) {
        // Loading stays shown and the button disabled until LoginCallback undoes both; the
        // password is salted here before it is sent.
        view.showLoading();
        view.setLoginEnable(false);
        BindRequest.login(view.getActivityContext(), new LoginCallback(this, account, password),
                account, SecretCodec.encryptSalted(password),
                Platform.ACCOUNT.getCode(), false, false);
    }

    /**
     * Keeps the plain account and password so the verification retry can resend them without
     * reading the view again.
     */
    class LoginCallback extends NdCallbackListener<Void> {
        final AccountPasswordPresenter presenter;
        final String account;
        final String password;

        LoginCallback(AccountPasswordPresenter presenter, String account, String password) {
            this.presenter = presenter;
            this.account = account;
            this.password = password;
        }

        @Override
        public void callback(int code, Void data) {
            // The view is restored before the branch, so every code re-enables the login button.
            presenter.callback.setResult(getResult());
            presenter.view.hideLoading();
            presenter.view.setLoginEnable(true);

            if (code == 0) {
                presenter.onLoginSuccess();
            } else if (code == -42) {
                presenter.view.hide();
                LoginDialogHelper.showLoginVerifyDialog(presenter.view.getActivityContext(), new RetryLoginCallback(this));
            } else {
                // Builds a JSON-shaped string by concatenation, e.g. code 500 with result x gives
                // {"errorCode":500, "errorMsg":"x"}.
                String errorMsg = "{\"errorCode\":" + code + ", \"errorMsg\":\"" + getResult() + "\"}";
                AnalyticsHelper.customEvent(presenter.view.getActivityContext(), "ndsdk_login_fail",
                        "帐号登录失败", errorMsg, "正常登录", true);
                presenter.onLoginFailed(code, this);
            }
        }

        class RetryLoginCallback extends NdCallbackListener<Void> {
            final LoginCallback loginCallback;

            RetryLoginCallback(LoginCallback loginCallback) {
                this.loginCallback = loginCallback;
            }

            @Override
            public void callback(int code, Void data) {
                if (code == 0) {
                    loginCallback.presenter.doLogin(loginCallback.account, loginCallback.password);
                }
            }
        }
    }

    /**
     * Clears the password, logs an exception at a level chosen from the code, and shows the toast.
     * The caller's callback gets the failure only when DialogManager has no dialog left open.
     */
    private void onLoginFailed(int errorCode, NdCallbackListener<Void> callback) {
        String msg = callback.getResult();
        view.clearPassword();
        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("登录失败#" + errorCode + "#" + msg), AnalyticsHelper.getExceptionLogLevel(errorCode), "正常登录");
        NdToast.httpToast(view.getActivityContext(), callback, Res.string.nd_error_login_failed);
        if (DialogManager.isEmpty()) {
            this.callback.callback(errorCode, null);
        }
    }
}
