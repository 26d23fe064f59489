package com.nd.overseas.mvp.view.iview;

import android.app.Activity;

/**
 * What every screen offers its presenter.
 */
public interface BaseView {

    void closeDialog();

    Activity getActivityContext();

    /**
     * Hides the screen; it comes back when the screen above it closes.
     */
    void hide();

    /**
     * Hides the screen's content and keeps its window.
     */
    void hideMainVIew();

    void showLoading();

    void hideLoading();
}
