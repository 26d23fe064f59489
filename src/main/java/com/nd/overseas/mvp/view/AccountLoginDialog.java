/*
 * Builds the login form on AccountFormDialog's fields, prefilled with the name given, and wires
 * its buttons to an AccountPasswordPresenter created with the same callback: Login calls submit
 * and the guest button calls login. The presenter drives the Login button's state through
 * setLoginEnable. The close button and Back pop this screen off DialogManager's stack.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.presenter.AccountPasswordPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginPresenter;
import com.nd.overseas.mvp.view.iview.LoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.SdkUtil;

/**
 * The account and password login, with the guest login beside it.
 */
public class AccountLoginDialog extends AccountFormDialog implements LoginView {

    private final String userName;
    private final NdCallbackListener<NdUserInfo> callback;
    private ILoginPresenter presenter;
    private View btnLogin;

    public AccountLoginDialog(Activity activity, String userName, NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.userName = userName;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_account_login);
        presenter = new AccountPasswordPresenter(this, callback);
        // Must follow setContentView, since the fields are looked up in the content view, and
        // precede setUserName, which writes into them.
        findAccountFields();
        setUserName(userName);
        btnLogin = findViewById(Res.id.nd_btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submit();
            }
        });
        View guest = findViewById(Res.id.nd_btn_guest_login);
        // The guest button is hidden, though still wired, when the config turns guest login off.
        guest.setVisibility(SdkContext.getInstance().getConfig().isShowGuestLogin() ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.login();
            }
        });
        findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Back to the screen below; with none left the login is cancelled (-12).
     */
    @Override
    public void onBackPressed() {
        DialogManager.back();
        // The check runs after the pop, so the game hears of a cancel only when this was the last
        // screen; the report always names the account login source, with an empty first argument.
        if (DialogManager.isEmpty()) {
            callback.callback(-12, null);
            LoginReporter.reportCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
        }
    }

    @Override
    public void setLoginEnable(boolean enable) {
        btnLogin.setEnabled(enable);
    }
}
