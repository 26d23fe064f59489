/*
 * Actions the login entry screen hands to its presenter: account login, third-party list, platform
 * choice, Back.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.LoginConfig;

public interface ILoginEntryPresenter {

    void showAccountLogin();

    void loadThirdLoginList();

    void showLoginDialog();

    void onBackPressed();

    void onPlatformSelected(LoginConfig config);
}
