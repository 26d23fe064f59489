package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.widget.EditText;

import com.nd.overseas.r.Res;

/**
 * A screen with the account and password fields (nd_et_account, nd_et_password) of the login and
 * registration views.
 */
abstract class AccountFormDialog extends BaseDialog {

    private EditText etUserName;
    private EditText etPassword;

    AccountFormDialog(Activity activity) {
        super(activity);
    }

    /**
     * Takes the fields of the content view.
     */
    void findAccountFields() {
        etUserName = findViewById(Res.id.nd_et_account);
        etPassword = findViewById(Res.id.nd_et_password);
    }

    public String getUserName() {
        return etUserName.getText().toString();
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }

    public EditText getUserNameEt() {
        return etUserName;
    }

    public EditText getPasswordEt() {
        return etPassword;
    }

    public void setUserName(String userName) {
        etUserName.setText(userName);
    }

    public void setPassword(String password) {
        etPassword.setText(password);
    }

    public void clearPassword() {
        etPassword.setText("");
    }
}
