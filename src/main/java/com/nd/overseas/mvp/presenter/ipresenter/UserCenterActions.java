/*
 * Actions of the user center: what it shows (cancellation, unbind, email, bound platform, guest
 * state, names, icons) and what it does (reload, refresh, logout, switch account, toggle a
 * platform).
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.third.login.entity.Platform;

public interface UserCenterActions {

    boolean isShowCancellation();

    boolean isShowUnBind();

    void openAccountCenter();

    String getEmail();

    Platform getBindPlatform();

    boolean isGuest();

    String getDisplayName(Platform platform);

    void loadThirdPlatforms(boolean reloadUserInfo);

    void refreshUserInfo();

    void logout();

    /**
     * Binds or unbinds the platform at this place of the list shown.
     */
    void toggleThirdPlatform(int position);

    int getPlatformIcon(Platform platform);

    void switchAccount();
}
