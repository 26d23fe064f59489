/*
 * Actions of the registration screen: agreements, going back, registering, a pre-registered
 * account, password visibility.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import android.widget.EditText;

public interface RegisterPresenterContract {

    void showAgreement();

    void showGamePrivacyPolicy();

    void showGameUserAgreement();

    void back();

    void register();

    void fetchPreRegisterAccount();

    void togglePasswordVisible(EditText etPassword);
}
