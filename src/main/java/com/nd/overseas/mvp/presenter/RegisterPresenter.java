/*
 * Backs the quick-registration screen: it shows agreements, validates the entered user name and
 * password, sends the register request, and handles back navigation and password visibility.
 * Results go to the login callback given at construction. Success passes the SDK's current user
 * info, back passes the cancel code -12, and failed requests pass their code. DialogManager owns
 * the dialog stack, so back and failure handling depend on whether any dialog remains open.
 * fetchPreRegisterAccount fills the form with server-supplied credentials.
 */
package com.nd.overseas.mvp.presenter;

import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.nd.overseas.account.AccountStore;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.ipresenter.RegisterPresenterContract;
import com.nd.overseas.mvp.view.AgreementDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.iview.RegisterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.BindRequest;
import com.nd.overseas.request.entity.LoginCredentials;
import com.nd.overseas.request.sdk.SdkToast;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.AccountInfoHelper;
import com.nd.overseas.util.AccountValidator;
import com.nd.overseas.util.InputUtil;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.LocaleUtils;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.Locale;

public class RegisterPresenter extends BaseLoginPresenter implements RegisterPresenterContract {

    private RegisterView view;
    private NdCallbackListener<NdUserInfo> callback;
    /**
     * Starts true, so the first togglePasswordVisible call switches the field to hidden.
     */
    private boolean passwordVisible = true;

    public RegisterPresenter(RegisterView view,NdCallbackListener<NdUserInfo> callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void showAgreement() {
        // An empty URL falls back to the built-in agreement dialog. Otherwise a web dialog loads
        // the URL with a language query.
        String agreementUrl = SdkContext.getInstance().getServerConfig().agreementUrl;
        if (TextUtils.isEmpty(agreementUrl)) {
            // The "cop" and "cop_u3d" themes keep the current view shown and pass false when
            // opening the dialog. Other themes hide the view first.
            if ("cop".equals(SdkContext.getInstance().getConfig().getTheme()) || "cop_u3d".equals(SdkContext.getInstance().getConfig().getTheme())) {
                DialogManager.showDialog(AgreementDialog.class, view.getActivityContext(), false, new Class[]{}, new Object[]{});
            } else {
                view.hide();
                DialogManager.showDialog(AgreementDialog.class, view.getActivityContext());
            }
        } else {
            String language = LocaleUtils.getLanguage(view.getActivityContext());

            // calculate language and region
            Locale locale = SdkContext.getInstance().getLocale(language, true);

            // agreement url with language and region
            String url4Agreement = String.format("%1$s?language=%2$s-%3$s", agreementUrl, locale.getLanguage(), locale.getCountry().toLowerCase());
            if ("cop".equals(SdkContext.getInstance().getConfig().getTheme()) || "cop_u3d".equals(SdkContext.getInstance().getConfig().getTheme())) {
                DialogManager.showDialog(WebAgreementDialog.class, view.getActivityContext(), false, new Class[]{String.class}, new Object[]{url4Agreement});
            } else {
                view.hide();
                DialogManager.showDialog(WebAgreementDialog.class, view.getActivityContext(), new Class[]{String.class}, new Object[]{url4Agreement});
            }
        }
    }

    @Override
    public void showGamePrivacyPolicy() {
        GameAgreementHelper.showPrivacyPolicy(view);
    }

    @Override
    public void showGameUserAgreement() {
        GameAgreementHelper.showUserAgreement(view);
    }

    @Override
    public void back() {

        // When registration is the main login screen, back either opens the fast-login list (if
        // enabled and accounts are stored) or cancels login with -12.
        if (SdkContext.getInstance().getConfig().getMainLoginType() == MainLoginType.REGISTER) {
            if (SdkContext.getInstance().getConfig().isShowFastLoginList() && AccountStore.hasAccounts(view.getActivityContext())) {
                DialogManager.clear();
                // false and the same callback are passed as the dialog's constructor arguments,
                // matching the Class array.
                DialogManager.showDialog(FastLoginListDialog.class, view.getActivityContext(),
                        new Class[] {boolean.class, NdCallbackListener.class},
                        new Object[] {false, callback});
            } else {
                DialogManager.clear();
                callback.callback(-12, null);
                LoginReporter.onLoginCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        } else {
            // Otherwise one dialog is popped. Only when none remain does the caller get -12 and a
            // cancel report.
            DialogManager.back();

            if (DialogManager.isEmpty()) {
                callback.callback(-12, null);
                LoginReporter.onLoginCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
            }
        }
    }

    @Override
    public void register() {
        AnalyticsHelper.customEvent(view.getActivityContext(),
                "ndsdk_fastregister_submit",
                "点击注册并登录",
                "",
                "快速注册");
        final String userName = view.getUserName();
        final String password = view.getPassword();
        boolean isChecked = view.isAgreementChecked();
        // The agreement must be accepted first. The tip names the game agreement when either the
        // game user agreement or the privacy policy is configured.
        if (!isChecked) {
            boolean hasGameAgreement = SdkContext.getInstance().getConfig().isShowGameEndUserAgree() || SdkContext.getInstance().getConfig().isShowGamePrivacyPolicy();
            SdkToast.show(view.getActivityContext(), hasGameAgreement ?
                    Res.string.nd_game_user_agree_unchecked_tips :
                    Res.string.nd_agreement_unchecked_tips);
            return;
        }
        // cop themes require an email address as the user name; other themes use
        // AccountValidator's account rules.
        if ("cop".equals(SdkContext.getInstance().getConfig().getTheme()) || "cop_u3d".equals(SdkContext.getInstance().getConfig().getTheme())) {
            if (TextUtils.isEmpty(userName)) {
                SdkToast.show(view.getActivityContext(), Res.string.nd_error_mail_empty);
                InputUtil.setInputState(view.getUserNameEt(), false);
                return;
            } else if (!SdkUtil.checkEmailFormat(userName)) {
                SdkToast.show(view.getActivityContext(), Res.string.nd_error_mail_format_invalid);
                InputUtil.setInputState(view.getUserNameEt(), false);
                return;
            }
        } else {
            // A name made only of whitespace counts as empty.
            if (userName == null || userName.trim().length() == 0) {
                SdkToast.show(view.getActivityContext(), Res.string.nd_91acount_check);
                InputUtil.setInputState(view.getUserNameEt(), false);
                return;
            } else if (!AccountValidator.isValidAccount(userName)) {
                SdkToast.show(view.getActivityContext(), Res.string.nd_91acount_check);
                InputUtil.setInputState(view.getUserNameEt(), false);
                return;
            }
        }
        // Password failures mark the password field. The same-as-name case below shows a tip but
        // marks no field.
        if (password == null || password.length() == 0) {
            SdkToast.show(view.getActivityContext(), Res.string.nd_error_password_empty);
            InputUtil.setInputState(view.getPasswordEt(), false);
            return;
        } else if (!AccountValidator.isValidPassword(password)) {
            SdkToast.show(view.getActivityContext(), Res.string.nd_password_check);
            InputUtil.setInputState(view.getPasswordEt(), false);
            return;
        } else {
            if (password.equals(userName)) {
                SdkToast.show(view.getActivityContext(), Res.string.nd_password_and_user_name_cannot_same);
                return;
            }
        }

        // The button stays disabled until the request calls back, which blocks a second submission
        // meanwhile.
        view.showLoading();
        view.setRegisterBtn(false);
        BindRequest.register(view.getActivityContext(), userName, password, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                view.hideLoading();
                view.setRegisterBtn(true);
                // Copied before any branch so the login callback can read the server message.
                callback.setResult(this.getResult());
                if (code == 0) {
                    AnalyticsHelper.customEvent(view.getActivityContext(),
                            "ndsdk_99_account_register",
                            "快速注册成功",
                            "",
                            "快速注册");
                    // All dialogs close before either the account info dialog or the success
                    // callback.
                    DialogManager.clear();
                    // With screenshots on, AccountInfoHelper shows the new credentials and
                    // receives the callback to finish login.
                    if (SdkContext.getInstance().getConfig().isShowScreenshot()) {
                        // 需要截图保存账号时弹出账号信息，否则直接返回登录成功结果
                        AccountInfoHelper.showAccountInfoDialog(view, Res.string.nd_account_register_save_to_album,
                                LanguageUtils.getString(view.getActivityContext(), Res.string.nd_account_info_title),
                                userName, password, true, callback);
                    } else {
                        callback.callback(0, SdkContext.getInstance().getUserInfo());
                    }
                } else if (code == -42) {
                    // 弹框提示，确认后重新注册
                    LoginDialogHelper.showRegisterRetryDialog(view.getActivityContext(), new NdCallbackListener<Void>() {
                        @Override
                        public void callback(int code, Void data) {
                            if (code == 0) {
                                // Retrying rereads the name and password from the view. For -42
                                // the login callback gets nothing unless a retry later completes.
                                RegisterPresenter.this.register();
                            }
                        }
                    });
                } else {
                    // The failure is toasted and logged twice. One log is a register-failed entry;
                    // the other is an exception event whose text joins code and message with '#',
                    // e.g. code 3 with "busy".
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_login_failed);
                    AnalyticsHelper.logRegisterFailed(view.getActivityContext(), code, getResult());
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(),
                            new Exception("快速注册失败#" + code + '#' + getResult()),
                            1,
                            "快速注册");
                    // 没有Dialog时直接回调失败结果
                    if (DialogManager.isEmpty()) {
                        callback.callback(code, null);
                    }
                }
            }
        });
    }

    @Override
    public void fetchPreRegisterAccount() {
        view.showLoading();
        BindRequest.getPreRegisterAccount(view.getActivityContext(), new NdCallbackListener<LoginCredentials>() {
            @Override
            public void callback(int code, LoginCredentials loginCredentials) {
                view.hideLoading();
                // Fields are filled only when the request succeeds and returns credentials. Code 0
                // with null credentials is toasted as a failure.
                if (code == 0 && loginCredentials != null) {
                    view.setUserName(loginCredentials.getUserName());
                    view.setPassword(loginCredentials.getPassword());
                    AnalyticsHelper.customEvent(view.getActivityContext(),
                            "ndsdk_99_account_pre_account",
                            "快速注册获取预注册账号密码成功",
                            "",
                            "获取预注册账号密码");
                } else {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                }
            }
        });

    }

    @Override
    public void togglePasswordVisible(EditText etPassword) {
        // Switches the input type between hidden and visible password, and swaps the eye icon to
        // match.
        if (passwordVisible) {
            // 切换为密码隐藏
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye);
            passwordVisible = false;
        } else {
            // 切换为密码可见
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            view.getIconEye().setImageResource(ThemeRes.drawable.nd_icon_eye_on);
            passwordVisible = true;
        }
    }
}
