package com.nd.overseas.mvp.presenter.ipresenter;

public interface ILoginPresenter {

    /**
     * Logs in as a guest.
     */
    void login();

    /**
     * Logs in with the account and password entered.
     */
    void submit();
}
