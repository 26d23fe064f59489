/*
 * Actions of a screen that shows, unbinds and verifies third platforms by platform type; unbinding
 * goes either through a url with a game parameter string or through a GameParam.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.PlatformBindInfo;

public interface IThirdBindPresenter {

    PlatformBindInfo getBindInfo(int platformType);

    int getPlatformIcon(int platformType);

    void unbindThirdPlatform(String url, String gameParam, int platformType);

    void unbindWithGameParam(GameParam gameParam, int platformType);

    void verifyThirdPlatform(int platformType, String extraData);

    boolean isBindAvailable(int gameId, int switchStatus, long serverTime, long startTime, long endTime);
}
