/*
 * Actions of the saved-accounts screen; FastLoginListDialog calls showHistoryAccount and
 * loadThirdLoginList on creation, submit for a saved password, onThirdLoginSelected for a
 * platform.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.LoginConfig;

public interface ILoginHistoryPresenter {

    void login();

    void submit();

    void findGuestAccount();

    void showGuestAccountHint();

    void openForgetPassword();

    void openFastRegister();

    void loadThirdLoginList();

    void onThirdLoginSelected(LoginConfig config);

    void showHistoryAccount(String userName);

    void onBack();

    void onDetach();
}
