/*
 * Builds the fast-registration form and passes its taps to a RegisterPresenter, which reads the
 * agreement box and eye icon and enables the register button through the RegisterView methods at
 * the bottom. onCreate looks up the account fields and the views before fetchPreRegisterAccount
 * runs at its end, so the server's offered account finds the form ready. The config decides which
 * of the three agreement links are shown.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.presenter.RegisterPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.RegisterPresenterContract;
import com.nd.overseas.mvp.view.iview.RegisterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * The fast registration, filled with an account the server offers: account, password (the eye
 * shows or hides it), the agreement to accept and the game's own agreements when the config
 * names them.
 */
public class RegisterDialog extends AccountFormDialog implements RegisterView {

    private final NdCallbackListener<NdUserInfo> callback;
    /**
     * Set in onCreate; back presses and the view methods rely on that.
     */
    private RegisterPresenterContract presenter;
    private ImageView ivEye;
    private CheckBox cbAgreement;
    private View btnRegister;

    public RegisterDialog(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_register);
        // Created right after the layout is set, before the views it will drive are looked up.
        presenter = new RegisterPresenter(this, callback);
        NdAppInfo config = SdkContext.getInstance().getConfig();
        findAccountFields();
        ivEye = findViewById(Res.id.nd_iv_eye);
        cbAgreement = findViewById(Res.id.nd_cb_agreement);
        btnRegister = findViewById(Res.id.nd_btn_register);
        // One listener for six views, dispatched by id; the close button and any id not matched go
        // to onBackPressed.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == Res.id.nd_iv_eye) {
                    // The presenter gets the password EditText from AccountFormDialog and switches
                    // it between shown and hidden, updating the eye through getIconEye.
                    presenter.togglePasswordVisible(getPasswordEt());
                } else if (id == Res.id.nd_tv_agreement) {
                    presenter.showAgreement();
                } else if (id == Res.id.nd_tv_game_user_agreement) {
                    presenter.showGameUserAgreement();
                } else if (id == Res.id.nd_tv_game_privacy_policy) {
                    presenter.showGamePrivacyPolicy();
                } else if (id == Res.id.nd_btn_register) {
                    presenter.register();
                } else {
                    onBackPressed();
                }
            }
        };
        for (int id : new int[]{Res.id.nd_iv_eye, Res.id.nd_tv_agreement, Res.id.nd_tv_game_user_agreement, Res.id.nd_tv_game_privacy_policy,
                Res.id.nd_btn_register, Res.id.nd_btn_close}) {
            findViewById(id).setOnClickListener(clicks);
        }
        // Each link is shown only when its config flag is set; GONE links take no space.
        findViewById(Res.id.nd_tv_agreement).setVisibility(config.isShow99AccountAgree() ? View.VISIBLE : View.GONE);
        findViewById(Res.id.nd_tv_game_user_agreement).setVisibility(config.isShowGameEndUserAgree() ? View.VISIBLE : View.GONE);
        findViewById(Res.id.nd_tv_game_privacy_policy).setVisibility(config.isShowGamePrivacyPolicy() ? View.VISIBLE : View.GONE);
        // Last, so the account the server offers lands in fields that already exist.
        presenter.fetchPreRegisterAccount();
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the presenter rather than closing the dialog directly.
        presenter.back();
    }

    @Override
    public boolean isAgreementChecked() {
        // Read when the presenter asks, so it reflects the box at that moment.
        return cbAgreement.isChecked();
    }

    @Override
    public void setRegisterBtn(boolean enable) {
        btnRegister.setEnabled(enable);
    }

    @Override
    public ImageView getIconEye() {
        return ivEye;
    }
}
