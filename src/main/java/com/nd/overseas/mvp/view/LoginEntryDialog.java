/*
 * Wires the entry screen's controls to a LoginEntryPresenter made with the game's callback: a
 * platform row goes to onPlatformSelected, the account button to showLoginDialog, and Back and the
 * close button to the presenter's onBackPressed. The guest button skips the presenter and opens
 * the guest login through LoginDialogHelper. The config decides whether the guest and close
 * buttons show.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.LoginEntryPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginEntryPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.ILoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The login entry: the third-party logins, the account login and the guest login.
 */
public class LoginEntryDialog extends BaseDialog implements ILoginView {

    private final NdCallbackListener<NdUserInfo> callback;
    private ILoginEntryPresenter presenter;
    private ListView thirdList;

    public LoginEntryDialog(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_login_entry);
        // Made before any listener below can fire, since each of those listeners calls it.
        presenter = new LoginEntryPresenter(this, callback);
        thirdList = findViewById(Res.id.nd_lv_third_login);
        thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from ThirdLoginAdapter, so each item is cast to LoginConfig.
                presenter.onPlatformSelected((LoginConfig) parent.getItemAtPosition(position));
            }
        });
        findViewById(Res.id.nd_btn_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showLoginDialog();
            }
        });
        View guest = findViewById(Res.id.nd_btn_guest_login);
        guest.setVisibility(SdkContext.getInstance().getConfig().isShowGuestLogin() ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bypasses the presenter and hands the game's callback straight to the guest login
                // screen.
                LoginDialogHelper.showGuestLogin(getActivityContext(), true, callback);
            }
        });
        View close = findViewById(Res.id.nd_btn_close);
        // With the close button hidden, Back is the only way out, and it still goes to the
        // presenter.
        close.setVisibility(SdkContext.getInstance().getConfig().isShowLoginCloseIcon() ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Loaded last, so that showThirdLoginList finds thirdList set even if the presenter
        // answers at once.
        presenter.loadThirdLoginList();
    }

    @Override
    public void showThirdLoginList(List<LoginConfig> platforms) {
        thirdList.setAdapter(new ThirdLoginAdapter(getContext(), platforms));
    }

    @Override
    public void onBackPressed() {
        // The presenter, not this dialog, decides what Back means here, unlike the other login
        // screens, which act on DialogManager themselves.
        presenter.onBackPressed();
    }
}
