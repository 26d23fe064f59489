/*
 * Builds the login screen for saved accounts and passes every tap to a LoginHistoryPresenter,
 * which updates the screen through the LoginHistoryView methods at the bottom. Those methods
 * enable the login button, fill and size the saved-account list, show the no-history text and fill
 * the platform list. onCreate must look up every view before showHistoryAccount and
 * loadThirdLoginList run at its end, because those calls reach the setters that use the view
 * fields. The app config read from SdkContext decides which optional buttons appear, and the
 * presenter is detached when the dialog stops.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.internal.SdkContext;
import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.mvp.presenter.LoginHistoryPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginHistoryPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.LoginHistoryView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The account login with the accounts saved on this device (the arrow opens their list), the
 * guest login, the guest account search, the forgotten password page, the registration and the
 * third-party logins.
 */
public class LoginHistoryDialog extends AccountFormDialog implements LoginHistoryView {

    /**
     * Used only once, as the account the presenter shows first at the end of onCreate.
     */
    private final String userName;
    private final NdCallbackListener<NdUserInfo> callback;
    /**
     * Created in onCreate, so onBackPressed, onStop and the click handlers rely on onCreate having
     * run first.
     */
    private ILoginHistoryPresenter presenter;
    private View btnLogin;
    private View historyLayout;
    private ListView historyList;
    private View noHistory;
    private ListView thirdList;

    public LoginHistoryDialog(Activity activity, String userName, NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.userName = userName;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_login_history);
        // The presenter is created before the views are looked up, and only receives view calls
        // once onCreate reaches its last two lines.
        presenter = new LoginHistoryPresenter(this, callback);
        NdAppInfo config = SdkContext.getInstance().getConfig();
        findAccountFields();
        historyLayout = findViewById(Res.id.nd_layout_login_history);
        historyList = findViewById(Res.id.nd_lv_login_history);
        noHistory = findViewById(Res.id.nd_tv_no_login_history);
        thirdList = findViewById(Res.id.nd_lv_third_login);
        btnLogin = findViewById(Res.id.nd_btn_login);
        // The saved-account list starts hidden; the arrow is the only control here that opens it.
        changeLayoutLoginHistoryVisibility(false);
        thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is the LoginConfig that the ThirdLoginAdapter from
                // showThirdLoginList holds at that position.
                presenter.onThirdLoginSelected((LoginConfig) parent.getItemAtPosition(position));
            }
        });
        // One listener serves seven views and dispatches on the view id; any id not matched (here
        // only the close button) falls through to onBackPressed.
        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == Res.id.nd_iv_history_arrow) {
                    // A toggle: a visible list is hidden, and a GONE or INVISIBLE one is shown,
                    // because the test is "not VISIBLE".
                    changeLayoutLoginHistoryVisibility(historyLayout.getVisibility() != View.VISIBLE);
                } else if (id == Res.id.nd_btn_login) {
                    presenter.submit();
                } else if (id == Res.id.nd_btn_guest_login) {
                    presenter.login();
                } else if (id == Res.id.nd_tv_find_account) {
                    presenter.findGuestAccount();
                } else if (id == Res.id.nd_tv_forget_password) {
                    presenter.openForgetPassword();
                } else if (id == Res.id.nd_tv_register) {
                    presenter.openFastRegister();
                } else {
                    onBackPressed();
                }
            }
        };
        // Listeners are attached to every button, including those the config hides just below; a
        // GONE view cannot be tapped, so its listener stays idle.
        for (int id : new int[]{Res.id.nd_iv_history_arrow, Res.id.nd_btn_login, Res.id.nd_btn_guest_login, Res.id.nd_tv_find_account,
                Res.id.nd_tv_forget_password, Res.id.nd_tv_register, Res.id.nd_btn_close}) {
            findViewById(id).setOnClickListener(clicks);
        }
        // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
        findViewById(Res.id.nd_btn_guest_login).setVisibility(config.isShowGuestLogin() ? View.VISIBLE : View.GONE);
        findViewById(Res.id.nd_tv_find_account).setVisibility(config.isShowFindAccount() ? View.VISIBLE : View.GONE);
        findViewById(Res.id.nd_tv_register).setVisibility(config.isShowFastLogin() ? View.VISIBLE : View.GONE);
        findViewById(Res.id.nd_btn_close).setVisibility(config.isShowLoginCloseIcon() ? View.VISIBLE : View.GONE);
        // Runs last, after all views and listeners exist, so the presenter's calls back into the
        // view find them set.
        presenter.showHistoryAccount(userName);
        presenter.loadThirdLoginList();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the dialog itself; the presenter decides what going back means.
        presenter.onBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter is detached on every stop of the dialog.
        presenter.onDetach();
    }

    @Override
    public void setLoginEnable(boolean enable) {
        btnLogin.setEnabled(enable);
    }

    @Override
    public void changeLayoutLoginHistoryVisibility(boolean visible) {
        historyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHistoryAdapter(LoginHistoryAdapter adapter) {
        historyList.setAdapter(adapter);
    }

    @Override
    public void setHistoryItemClickListener(AdapterView.OnItemClickListener listener) {
        historyList.setOnItemClickListener(listener);
    }

    @Override
    public void setNoLoginHistory(int visibility) {
        noHistory.setVisibility(visibility);
    }

    @Override
    public void setHistoryListHeight(int height) {
        // Changes the list's existing LayoutParams in place; requestLayout is needed for the new
        // height to take effect.
        historyList.getLayoutParams().height = height;
        historyList.requestLayout();
    }

    @Override
    public void showThirdLoginList(List<LoginConfig> platforms) {
        // Each call builds a fresh adapter, replacing any list shown before.
        thirdList.setAdapter(new ThirdLoginAdapter(getContext(), platforms));
    }
}
