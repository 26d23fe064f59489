package com.nd.overseas.mvp.view.iview;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * The fast registration screen.
 */
public interface RegisterView extends BaseView {

    String getUserName();

    String getPassword();

    EditText getUserNameEt();

    EditText getPasswordEt();

    void setUserName(String userName);

    void setPassword(String password);

    boolean isAgreementChecked();

    void setRegisterBtn(boolean enable);

    /**
     * The icon that shows whether the password is visible.
     */
    ImageView getIconEye();
}
