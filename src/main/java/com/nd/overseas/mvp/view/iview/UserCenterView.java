package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.third.login.entity.LoginConfig;

import java.util.List;

/**
 * The user center.
 */
public interface UserCenterView extends BaseView {

    /**
     * Shows the user's name and login again.
     */
    void refreshDisplay();

    void refreshEmailDisplay(String email);

    void showThirdPlatformInfo(List<LoginConfig> platforms);
}
