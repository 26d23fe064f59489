package com.nd.overseas.mvp.view.iview;

import android.widget.AdapterView;

import com.nd.overseas.mvp.adapter.LoginHistoryAdapter;
import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The account login screen with the accounts saved on this device and the third-party logins.
 */
public interface LoginHistoryView extends LoginView {

    void setUserName(String userName);

    void setPassword(String password);

    void changeLayoutLoginHistoryVisibility(boolean visible);

    void setHistoryAdapter(LoginHistoryAdapter adapter);

    void setHistoryItemClickListener(AdapterView.OnItemClickListener listener);

    /**
     * visibility of the "no saved account" label: View.VISIBLE or View.GONE.
     */
    void setNoLoginHistory(int visibility);

    void setHistoryListHeight(int height);

    void showThirdLoginList(List<LoginConfig> platforms);
}
