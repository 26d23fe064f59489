/*
 * Declares what every view in this layer must offer: showing, hiding and removing a loading
 * indicator, closing a dialog, visibility and back handling, and access to its hosting Activity.
 */
package com.nd.browser.mvp.view.iview;

import android.app.Activity;

public interface IBaseView {
    /**
     * 显示加载中View
     */
    void showLoading();

    /**
     * 隐藏加载中View
     */
    void hideLoading();

    void removeLoading();

    /**
     * 关闭Dialog
     */
    void closeDialog();


    /**
     * 返回activity
     */
    Activity getActivityContext();

    void onBack();

    void hide();

    void show();


    void hideMainVIew();
}
