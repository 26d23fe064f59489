package com.nd.overseas.mvp.presenter;

import com.nd.overseas.third.login.entity.LoginConfig;

/**
 * A platform is now bound to the account.
 */
public interface ThirdBindCallback {

    void onBound(LoginConfig config);
}
