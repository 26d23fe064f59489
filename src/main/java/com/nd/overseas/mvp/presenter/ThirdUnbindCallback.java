package com.nd.overseas.mvp.presenter;

import com.nd.overseas.third.login.entity.LoginConfig;

/**
 * A platform is no longer bound to the account.
 */
public interface ThirdUnbindCallback {

    void onUnbound(LoginConfig config);
}
