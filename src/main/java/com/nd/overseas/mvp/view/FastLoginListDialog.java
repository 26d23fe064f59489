/*
 * Builds the history and third-party lists and hands them to a LoginHistoryPresenter, which fills
 * them back through the LoginHistoryView setters: the adapter, the item listener, the no-history
 * notice and the list's height. A history tap runs the presenter's listener first, then reads the
 * form fields to choose between submit and the account login. The other-account button opens an
 * empty account login over this list.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.internal.LoginReporter;
import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.mvp.manager.DialogManager;
import com.nd.overseas.mvp.manager.LoginDialogHelper;
import com.nd.overseas.mvp.presenter.LoginHistoryPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.ILoginHistoryPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.LoginHistoryView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.LoginConfig;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.SdkUtil;

import java.util.List;

/**
 * The accounts saved on this device and the third-party logins: a tap on an account logs in with
 * its saved password, or opens the account login for an account that has none. overCurrent: the list opened over another login screen,
 * which Back returns to; otherwise Back cancels the login (-12).
 */
public class FastLoginListDialog extends AccountFormDialog implements LoginHistoryView {

    private final boolean overCurrent;
    private final NdCallbackListener<NdUserInfo> callback;
    private ILoginHistoryPresenter presenter;
    private ListView historyList;
    private View noHistory;
    private ListView thirdList;
    /**
     * Set by the presenter through setHistoryItemClickListener. The list's own listener delegates
     * to it, so it must be set before the first tap.
     */
    private AdapterView.OnItemClickListener historyListener;

    public FastLoginListDialog(Activity activity, boolean overCurrent, NdCallbackListener<NdUserInfo> callback) {
        super(activity);
        this.overCurrent = overCurrent;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_fast_login);
        presenter = new LoginHistoryPresenter(this, callback);
        findAccountFields();
        historyList = findViewById(Res.id.nd_lv_login_history);
        noHistory = findViewById(Res.id.nd_tv_no_login_history);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters here: the delegated listener runs before the password check, so
                // the check sees the fields as that listener left them. An empty password opens
                // the account login with the name prefilled.
                historyListener.onItemClick(parent, view, position, id);
                if (TextUtils.isEmpty(getPassword())) {
                    LoginDialogHelper.showAccountLogin(getActivityContext(), getUserName(), true, callback);
                } else {
                    presenter.submit();
                }
            }
        });
        findViewById(Res.id.nd_btn_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account login with no name, passing true as a history tap without a
                // password also does.
                LoginDialogHelper.showAccountLogin(getActivityContext(), "", true, callback);
            }
        });
        findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        thirdList = findViewById(Res.id.nd_lv_third_login);
        thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's item is a LoginConfig, as held by the ThirdLoginAdapter built in
                // showThirdLoginList.
                presenter.onThirdLoginSelected((LoginConfig) parent.getItemAtPosition(position));
            }
        });
        // Both presenter calls run last, once every view and listener above exists, since the
        // presenter calls back into the setters below.
        presenter.showHistoryAccount("");
        presenter.loadThirdLoginList();
    }

    @Override
    public void onBackPressed() {
        // Opened over another screen, Back only pops this one; as the first login screen, it
        // clears the whole stack before reporting the cancel.
        if (overCurrent) {
            DialogManager.back();
        } else {
            DialogManager.clear();
            callback.callback(-12, null);
            LoginReporter.reportCancel("", SdkUtil.getLoginSourceName(Platform.ACCOUNT.getCode()));
        }
    }

    @Override
    public void setLoginEnable(boolean enable) {
        // Only the history list is disabled; the other-account, close and platform buttons stay
        // usable.
        historyList.setEnabled(enable);
    }

    /**
     * The saved password was refused: the list is offered again.
     */
    @Override
    public void clearPassword() {
        super.clearPassword();
        changeLayoutLoginHistoryVisibility(true);
    }

    @Override
    public void changeLayoutLoginHistoryVisibility(boolean visible) {
        historyList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHistoryAdapter(LoginHistoryAdapter adapter) {
        historyList.setAdapter(adapter);
    }

    @Override
    public void setHistoryItemClickListener(AdapterView.OnItemClickListener listener) {
        historyListener = listener;
    }

    @Override
    public void setNoLoginHistory(int visibility) {
        noHistory.setVisibility(visibility);
    }

    @Override
    public void setHistoryListHeight(int height) {
        // Changes the height on the existing layout params and requests a layout so that the new
        // height takes effect.
        historyList.getLayoutParams().height = height;
        historyList.requestLayout();
    }

    @Override
    public void showThirdLoginList(List<LoginConfig> platforms) {
        thirdList.setAdapter(new ThirdLoginAdapter(getContext(), platforms));
    }
}
