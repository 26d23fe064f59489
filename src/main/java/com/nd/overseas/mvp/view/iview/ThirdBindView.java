package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The screen that binds a third-party account, listing the platforms not bound yet.
 */
public interface ThirdBindView extends BaseView {

    void showThirdLoginList(List<LoginConfig> platforms);
}
