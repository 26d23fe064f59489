package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The login entry screen, which lists the third-party logins.
 */
public interface ILoginView extends BaseView {

    void showThirdLoginList(List<LoginConfig> platforms);
}
