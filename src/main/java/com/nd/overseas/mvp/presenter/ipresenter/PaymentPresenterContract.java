package com.nd.overseas.mvp.presenter.ipresenter;

public interface PaymentPresenterContract {

    /**
     * Checks the player's choices and pays with them.
     */
    void confirmPay();
}
