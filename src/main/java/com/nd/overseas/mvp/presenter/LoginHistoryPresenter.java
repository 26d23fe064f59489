/*
 * Presents the account-login screen with its saved-account history, third-party login list and
 * side actions: guest login, guest account recovery, forgotten password, fast registration and
 * back. submit checks the fields and picks either the stored encrypted password or a freshly
 * salted one. It then calls BindRequest.login, and an inline callback handles success, the -42
 * verification path and failures. The history comes from AccountStore: showHistoryAccount loads it
 * into accounts, updateHistory fills the fields and creates or refreshes historyAdapter, and item
 * clicks and delete confirmations write back into the view. Results go to the callback given to
 * the constructor.
 */
package com.nd.overseas.mvp.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.overseas.account.AccountInfo;
import com.nd.overseas.account.AccountStore;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.DialogConfirmListener;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginHistoryPresenter;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.iview.LoginHistoryView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.serect.SecretCodec;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * 帐号登录的presenter
 */
public class LoginHistoryPresenter extends BaseLoginPresenter implements ILoginHistoryPresenter {
    private LoginHistoryView view;
    private NdCallbackListener<NdUserInfo> callback;
    /**
     * Created on the first updateHistory call and only refreshed afterwards.
     */
    private LoginHistoryAdapter historyAdapter;
    private long lastToastTime;
    /**
     * The list last loaded from AccountStore; null until showHistoryAccount runs.
     */
    private List<AccountInfo> accounts;
    /**
     * Set each time the third-party list is built and shown.
     */
    private List<LoginConfig> thirdPlatforms;


    public LoginHistoryPresenter(LoginHistoryView view, NdCallbackListener<NdUserInfo> callback) {
        this.view = view;
        this.callback = callback;
        lastToastTime = 0;
    }

    private void onLoginSuccess() {
        DialogManager.clear();
        callback.callback(0, SdkContext.getInstance().getUserInfo());
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_account_success", "账号登录成功", "{\"source\":\"account\"}", "正常登录");
    }

    @Override
    public void login() {
        // The caller's callback goes straight to guestLogin, with no failure counting.
        guestLogin(view, callback, false, true);
    }

    @Override
    public void submit() {
        final String account = view.getUserName();
        final String originalPassword = view.getPassword();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(account.trim())) {
            NdToast.showToast(view.getActivityContext(), Res.string.nd_account_check);
            view.getUserNameEt().requestFocus();
            return;
        }
        if (TextUtils.isEmpty(originalPassword)) {
            // Throttles the empty-password toast to at most one per 3000 ms; focus still moves on
            // every press.
            if (SystemClock.elapsedRealtime() - lastToastTime > 3 * 1000) {
                NdToast.showToast(view.getActivityContext(), Res.string.nd_password_null);
                lastToastTime = SystemClock.elapsedRealtime();
            }
            view.getPasswordEt().requestFocus();
            return;
        }
        // isPasswordSalted becomes true only when the stored password of a saved account is sent
        // as it is.
        boolean isPasswordSalted = false;
        String loginPassword;
        // 掩码密码表示使用本地保存的已加密密码
        if (originalPassword.equals("********")) {
            // If the name was changed to one with no stored entry, the placeholder text itself is
            // salted and sent as the password.
            AccountInfo savedAccount = AccountStore.getAccount(view.getActivityContext(), account);
            if (savedAccount != null) {
                isPasswordSalted = true;
                loginPassword = savedAccount.getPassword();
            } else {
                loginPassword = SecretCodec.encryptSalted(originalPassword);
            }
        } else {
            loginPassword = SecretCodec.encryptSalted(originalPassword);
        }
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_submit", "账号密码页面，点击登录", "", "正常登录");
        // Loading and the disabled button stay until the request callback undoes both.
        view.showLoading();
        view.setLoginEnable(false);
        BindRequest.login(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        // The result text is copied to the caller's callback before branching, so
                        // failures forward their message too.
                        callback.setResult(getResult());
                        view.setLoginEnable(true);
                        view.hideLoading();

                        if (code == 0) {
                            onLoginSuccess();
                        } else if (code == -42) {
                            view.hide();
                            // A successful verification calls submit again. That reads the fields
                            // anew and repeats the masked-password lookup, so the request is
                            // rebuilt from whatever the view holds then.
                            LoginDialogHelper.showLoginVerifyDialog(view.getActivityContext(), new NdCallbackListener<Void>() {
                                @Override
                                public void callback(int code, Void data) {
                                    if (code == 0) {
                                        submit();
                                    }
                                }
                            });
                        } else {
                            // Builds a JSON-shaped string by concatenation, e.g. code 500 with
                            // result x gives {"errorCode":500, "errorMsg":"x"}.
                            String errorMsg = "{\"errorCode\":" + code + ", \"errorMsg\":\"" + getResult() + "\"}";
                            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_fail",
                                    "帐号登录失败", errorMsg, "正常登录", true);
                            onLoginFailed(code, this);
                        }
                    }
                }, account, loginPassword,
                Platform.ACCOUNT.getCode(), isPasswordSalted, false);
    }

    @Override
    public void findGuestAccount() {
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_guest_findaccount", "点击找回游客账号", "", "游客登录");
        // Passes true and the caller's callback so the recovery flow reports to the same listener.
        LoginDialogHelper.showFindGuestAccount(view.getActivityContext(), true, callback);
    }

    @Override
    public void showGuestAccountHint() {
        LoginDialogHelper.showGuestLogin(view.getActivityContext(), true, callback);

    }

    @Override
    public void openForgetPassword() {
        // Acts only when a config exists and holds a non-empty URL. An exception while parsing or
        // starting the activity, such as no app handling the intent, is caught and printed, so the
        // tap then does nothing.
        if (SdkContext.getInstance().getConfig() != null && !TextUtils.isEmpty(SdkContext.getInstance().getConfig().getForgetPwdUrl())) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(SdkContext.getInstance().getConfig().getForgetPwdUrl());
                intent.setData(uri);
                view.getActivityContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openFastRegister() {
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_login_fastregister", "点击快速注册", "", "正常登录");
        // The two themes named here open RegisterDialog with false as the third argument; all
        // others pass true.
        if ("cop".equals(SdkContext.getInstance().getConfig().getTheme()) || "cop_u3d".equals(SdkContext.getInstance().getConfig().getTheme())) {
            DialogManager.showDialog(RegisterDialog.class, view.getActivityContext(), false, new Class[]{NdCallbackListener.class}, new Object[]{callback});
        } else {
            DialogManager.showDialog(RegisterDialog.class, view.getActivityContext(), true, new Class[]{NdCallbackListener.class}, new Object[]{callback});
        }
    }

    @Override
    public void loadThirdLoginList() {
        // Does nothing unless the config enables third-party login.
        if (SdkContext.getInstance().getConfig().isShowThirdLogin()) {
            final Runnable showList = new Runnable() {
                @Override
                public void run() {
                    // The configured list is read when the Runnable runs, so in the request path
                    // it sees the list as it stands after the request finishes.
                    thirdPlatforms = SdkUtil.parsePlatformList(ThirdManager.getLoginConfigs(), SdkContext.getInstance().getConfig().thirdLoginList, false);
                    view.showThirdLoginList(thirdPlatforms);
                }
            };
            // With no configured list, the platforms are first requested from the server. showList
            // runs whatever the code, and a toast appears only when the default list is empty, the
            // request failed and there is a message.
            if (SdkContext.getInstance().getConfig().thirdLoginList == null || SdkContext.getInstance().getConfig().thirdLoginList.isEmpty()) {
                view.showLoading();
                BindRequest.requestLoginPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void data) {
                        view.hideLoading();
                        showList.run();
                        if (SdkContext.getInstance().getConfig().isDefaultThirdLoginEmpty() && code != 0 && !TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                });
            } else {
                showList.run();
            }
        }
    }

    @Override
    public void onThirdLoginSelected(LoginConfig config) {
        thirdLogin(view, config, callback);
    }

    /**
     * Clears the password, shows the toast and logs an exception at a level chosen from the code.
     * The caller's callback gets the failure only when no dialog is left open.
     */
    private void onLoginFailed(int errorCode, NdCallbackListener<Void> callback) {
        String msg = callback.getResult();
        view.clearPassword();
        NdToast.httpToast(view.getActivityContext(), callback, Res.string.nd_error_login_failed);
        AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("登录失败#" + errorCode + "#" + msg), AnalyticsHelper.getExceptionLogLevel(errorCode), "正常登录");
        if (DialogManager.isEmpty()) {
            this.callback.callback(errorCode, null);
        }
    }

    @Override
    public void showHistoryAccount(String userName) {
        // An empty name leaves the field untouched, and updateHistory then falls back to the first
        // saved account.
        if (!TextUtils.isEmpty(userName)) {
            view.setUserName(userName);
        }
        updateHistory(AccountStore.getAccounts(view.getActivityContext()), userName);
    }

    /**
     * Fills the name from the clicked entry, or an empty name if the entry is null. It shows the
     * placeholder only when that entry has a stored password and clears the password otherwise,
     * then hides the list and marks the selection.
     */
    private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            String userName = "";
            AccountInfo loginHistory = historyAdapter.getItem(position);
            if (loginHistory != null && !TextUtils.isEmpty(loginHistory.getUserName())) {
                userName = loginHistory.getUserName();
            }
            view.setUserName(userName);
            if (loginHistory != null && !TextUtils.isEmpty(loginHistory.getPassword())) {
                view.setPassword("********");
            } else {
                view.setPassword("");
            }
            view.changeLayoutLoginHistoryVisibility(false);
            historyAdapter.setSelectedUserName(userName);
            historyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * After a confirmed delete, the entry is removed from AccountStore and the list reloads only
     * when a list was loaded before. If the deleted account was the current name, both fields are
     * cleared first so the reload picks the first remaining account.
     */
    private void confirmDeleteHistory(final String account) {
        LoginDialogHelper.showConfirmDialog(view.getActivityContext(), 0, Res.string.nd_message_delete_login_record,
                Res.string.nd_cancel, Res.string.nd_btn_tip_confirm_delete, new DialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AccountStore.deleteAccount(view.getActivityContext(), account);
                        if (accounts != null) {
                            accounts.remove(account);
                            if (account.equals(view.getUserName())) {
                                view.setUserName("");
                                view.setPassword("");
                            }
                            showHistoryAccount(view.getUserName());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Trace: with an empty userName and accounts [a, b], the name becomes a, and the placeholder
     * is set if a's stored password is non-empty; otherwise the password field keeps its content.
     * An empty or null list skips all field changes.
     */
    private void updateHistory(List<AccountInfo> accounts, String userName) {
        updateHistoryHeight(accounts);
        this.accounts = accounts;
        if (accounts != null && accounts.size() > 0) {
            if (TextUtils.isEmpty(userName) && this.accounts.get(0) != null) {
                userName = this.accounts.get(0).getUserName();
            }
            AccountInfo info = AccountStore.getAccount(view.getActivityContext(), userName);
            view.setUserName(userName);
            if (info != null && !TextUtils.isEmpty(info.getPassword())) {
                view.setPassword("********");
            }
        }
        // The first call builds the adapter and attaches both listeners; later calls only swap the
        // data. view.getUserName is read after the name was set, so the marked entry matches the
        // field.
        if (null == historyAdapter) {
            historyAdapter = new LoginHistoryAdapter(view.getActivityContext(), view.getUserName(), this.accounts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button's tag carries the account name to remove.
                    final String account = (String) v.getTag();
                    confirmDeleteHistory(account);
                }
            });
            view.setHistoryAdapter(historyAdapter);
            view.setHistoryItemClickListener(historyClickListener);
        } else {
            historyAdapter.setData(this.accounts, view.getUserName());
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void updateHistoryHeight(List<AccountInfo> accounts) {
        // Trace: item height 40 px, configured count 3: five accounts give (40 + 2) * 3 = 126, two
        // give (40 + 2) * 2 = 84. With no accounts the no-history view shows and the height stays
        // one item.
        int historyHeight = view.getActivityContext().getResources().getDimensionPixelSize(ThemeRes.dimen.nd_account_login_history_item_height);
        if (accounts == null || accounts.size() == 0) {
            view.setNoLoginHistory(View.VISIBLE);
        } else {
            view.setNoLoginHistory(View.GONE);
            int count = view.getActivityContext().getResources()
                    .getInteger(ThemeRes.integer.nd_account_login_history_count);
            int realCount = accounts.size();
            if (realCount >= count) {
                historyHeight = (historyHeight + 2) * count;
            } else {
                historyHeight = (historyHeight + 2) * realCount;
            }
        }
        // The computed height is applied only for themes other than the two named.
        if (!"cop".equals(SdkContext.getInstance().getConfig().getTheme()) && !"cop_u3d".equals(SdkContext.getInstance().getConfig().getTheme())) {
            view.setHistoryListHeight(historyHeight);
        }
    }

    @Override
    public void onBack() {
        // When account login is the main type, back opens the fast-login list if it is enabled and
        // accounts are stored; otherwise it clears dialogs, reports -12 to the caller and sends a
        // cancel report.
        if (SdkContext.getInstance().getConfig().getMainLoginType() == MainLoginType.ACCOUNT) {
            if (SdkContext.getInstance().getConfig().isShowFastLoginList() && AccountStore.hasAccounts(view.getActivityContext())) {
                DialogManager.clear();
                DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(),
                        new Class[]{Boolean.TYPE, NdCallbackListener.class},
                        new Object[]{false, callback});
            } else {
                DialogManager.clear();
                callback.callback(-12, null);
                LoginReporter.reportLoginCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));

            }
        } else {
            // Otherwise one dialog is popped, and only when none remain do the two named themes
            // reopen guest login while all others report -12 and a cancel.
            DialogManager.back();
            if (DialogManager.isEmpty()) {
                if ("cop".equals(SdkContext.getInstance().getConfig().getTheme()) || "cop_u3d".equals(SdkContext.getInstance().getConfig().getTheme())) {
                    LoginDialogHelper.showGuestLogin(view.getActivityContext(), false, callback);
                } else {
                    callback.callback(-12, null);
                    LoginReporter.reportLoginCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
                }
            }
        }
    }

    @Override
    public void onDetach() {

    }


}
