package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.sdk.GameParam;

public interface BindPresenter {

    void loadThirdPlatforms();

    /**
     * position is the platform's place in the list shown.
     */
    void bindWithUrl(String url, String eskey, int position, String orderId);

    void bindWithGameParam(GameParam gameParam, int position, String orderId);
}
