/*
 * Builds the user center and splits the work. The UserCenterPresenter supplies the name, e-mail,
 * guest flag and platform list, and handles refresh, switching account, logout and cancellation.
 * The dialog runs the e-mail binding and password change requests itself. The presenter redraws
 * the header through refreshDisplay and refreshEmailDisplay, and fills the platform list through
 * showThirdPlatformInfo after loadThirdPlatforms. Both requests show a loading state while waiting
 * and hide it first thing in their callbacks.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.UserCenterPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.UserCenterActions;
import com.nd.overseas.mvp.view.adpter.ThirdPlatformAdapter;
import com.nd.overseas.mvp.view.iview.UserCenterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.act.ChangePasswordAct;
import com.nd.overseas.request.act.GetMiBaoInfoAct;
import com.nd.overseas.request.entity.MiBaoInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

import java.util.List;
import java.util.Map;

/**
 * The user center: the account's name and e-mail, the e-mail and password protection page, the
 * change of password, the platforms bound to the account (a tap binds or unbinds one), the switch
 * of account, the logout and the account cancellation page.
 */
public class UserCenterDialog extends BaseDialog implements UserCenterView {

    /**
     * Passed unchanged to the presenter; the dialog does not read it.
     */
    private final Map<String, String> params;
    private final NdCallbackListener<NdUserInfo> callback;
    private UserCenterActions presenter;
    private TextView tvName;
    private TextView tvEmail;
    private ListView platformList;

    public UserCenterDialog(Activity activity, Map<String, String> params, NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_user_center);
        // Created before the views are looked up; the presenter's view calls only come once
        // onCreate reaches refreshDisplay and loadThirdPlatforms.
        presenter = new UserCenterPresenter(this, params, callback);
        tvName = findViewById(Res.id.nd_tv_uc_name);
        tvEmail = findViewById(Res.id.nd_tv_uc_email);
        platformList = findViewById(Res.id.nd_lv_third_platform);
        platformList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed; the presenter matches it to the list it
                // supplied through showThirdPlatformInfo.
                presenter.toggleThirdPlatform(position);
            }
        });
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == Res.id.nd_btn_bind_email) {
                    bindEmail();
                } else if (id == Res.id.nd_btn_change_password) {
                    changePassword();
                } else if (id == Res.id.nd_btn_refresh) {
                    presenter.refreshUserInfo();
                } else if (id == Res.id.nd_btn_switch_account) {
                    presenter.switchAccount();
                } else if (id == Res.id.nd_btn_logout) {
                    presenter.logout();
                } else if (id == Res.id.nd_btn_cancellation) {
                    presenter.openAccountCenter();
                } else {
                    // The close button, and any other id, goes straight to closeDialog; unlike the
                    // other dialogs, no callback is called from here.
                    closeDialog();
                }
            }
        };
        for (int id : new int[]{Res.id.nd_btn_bind_email, Res.id.nd_btn_change_password, Res.id.nd_btn_refresh, Res.id.nd_btn_switch_account,
                Res.id.nd_btn_logout, Res.id.nd_btn_cancellation, Res.id.nd_btn_close}) {
            findViewById(id).setOnClickListener(clicks);
        }
        // The presenter decides whether the cancellation button is offered at all.
        findViewById(Res.id.nd_btn_cancellation).setVisibility(presenter.isShowCancellation() ? View.VISIBLE : View.GONE);
        // Runs before loadThirdPlatforms, so the name and e-mail appear without waiting for the
        // platform list.
        refreshDisplay();
        presenter.loadThirdPlatforms(true);
    }

    @Override
    public void refreshDisplay() {
        // The name depends on the bound platform the presenter reports. A guest gets the name
        // inside the nd_uc_guest_name text, anyone else the bare name.
        String name = presenter.getDisplayName(presenter.getBindPlatform());
        tvName.setText(presenter.isGuest() ? getContext().getString(Res.string.nd_uc_guest_name, name) : name);
        refreshEmailDisplay(presenter.getEmail());
    }

    @Override
    public void refreshEmailDisplay(String email) {
        // A null or empty e-mail shows the "unbound" text instead.
        tvEmail.setText(TextUtils.isEmpty(email) ? getContext().getString(Res.string.nd_uc_email_unbound) : email);
    }

    @Override
    public void showThirdPlatformInfo(List<LoginConfig> platforms) {
        // The presenter's isShowUnBind flag goes to the adapter together with the platforms.
        platformList.setAdapter(new ThirdPlatformAdapter(getContext(), platforms, presenter.isShowUnBind()));
    }

    /**
     * The server's e-mail and password protection page (act 96); a bind made there shows the
     * account's e-mail again.
     */
    private void bindEmail() {
        showLoading();
        new GetMiBaoInfoAct(getActivityContext(), new NdCallbackListener<MiBaoInfo>() {
            @Override
            public void callback(int code, MiBaoInfo info) {
                hideLoading();
                // A null answer and an answer without a url are both failures: they log an
                // analytics event and show the common error toast.
                if (info == null || TextUtils.isEmpty(info.getUrl())) {
                    // The error code is spliced into a JSON string, so code 5 gives
                    // {"errorCode":5}.
                    AnalyticsHelper.customEvent(getContext(), "ndsdk_get_bind_email_pwd_protect_url_fail", "获取绑定邮箱密保页面失败", "{\"errorCode\":" + code + "}", "绑定邮箱");
                    NdToast.httpToast(getContext(), this, Res.string.nd_error_common);
                    return;
                }
                AnalyticsHelper.customEvent(getContext(), "ndsdk_get_bind_email_pwd_protect_url_success", "获取绑定邮箱密保页面成功", "", "绑定邮箱");
                // The protection page opens with the cookie from the server's answer as its token.
                LoginDialogHelper.showWebBindDialog(getActivityContext(), info.getUrl(), info.getCookie(), new NdCallbackListener<String>() {
                    @Override
                    public void callback(int code, String message) {
                        // The page's message is shown if present, otherwise the result text stored
                        // on this listener; nothing is shown when both are empty.
                        String text = message != null ? message : getResult();
                        if (!TextUtils.isEmpty(text)) {
                            NdToast.showToast(getContext(), text);
                        }
                        // Runs for every code, including -12 when the page is closed, so the
                        // cached bind info and the user's e-mail are always cleared before the
                        // e-mail line is redrawn.
                        SdkContext.getInstance().setBindInfo(null);
                        NdUserInfo user = SdkContext.getInstance().getUserInfo();
                        if (user != null) {
                            user.setEmail(null);
                        }
                        refreshEmailDisplay(presenter.getEmail());
                    }
                });
            }
        }).execute();
    }

    /**
     * The server says whether the account's password may be changed (act 58), which needs a
     * bound e-mail; if so the password page of the config opens.
     */
    private void changePassword() {
        showLoading();
        new ChangePasswordAct(getActivityContext(), new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String allowChangePwd) {
                hideLoading();
                // The password page comes from the app config, not from the server's answer.
                String url = SdkContext.getInstance().getConfig().getForgetPwdUrl();
                // Three cases refuse with the same toast: a nonzero code, an answer other than
                // exactly "1", or no url. For example code 0 with "0" is refused.
                if (code != 0 || !"1".equals(allowChangePwd) || TextUtils.isEmpty(url)) {
                    NdToast.httpToast(getContext(), this, Res.string.nd_uc_change_password_refused);
                    return;
                }
                try {
                    // ACTION_VIEW hands the url to whichever app handles it, outside this dialog.
                    getActivityContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // If the url cannot be opened, the failure is only logged; the player sees no
                    // toast.
                    LogDebug.w("UserCenterDialog", "cannot open " + url + ": " + e, getContext());
                }
            }
        }).request(presenter.getEmail(), null);
    }
}
