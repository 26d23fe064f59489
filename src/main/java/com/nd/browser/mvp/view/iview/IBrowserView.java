/*
 * Extends the base view with browser access: the bridge web view, its launch Config, the container
 * and full-screen video views, page-loading indicators, bottom-menu and full-screen toggles.
 */
package com.nd.browser.mvp.view.iview;

import android.view.View;
import android.widget.FrameLayout;

import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.sdk.Config;

public interface IBrowserView extends IBaseView {
    IBridgeWebView getWebView();

    void finish();

    void toggleBottomMenu();

    void toggleFullScreen();

    Config getConfig();

    View getContainerView();

    FrameLayout getFullVideoView();

    void showPageLoading();

    void hidePageLoading();

}
