/*
 * Lets a presenter read the typed name and password, reach both fields, and toggle or reset login
 * controls.
 */
package com.nd.overseas.mvp.view.iview;

import android.widget.EditText;

/**
 * The account and password login screen.
 */
public interface LoginView extends BaseView {

    String getUserName();

    String getPassword();

    EditText getUserNameEt();

    EditText getPasswordEt();

    void setLoginEnable(boolean enable);

    void clearPassword();
}
