package com.nd.overseas.mvp.view.iview;

/**
 * The screen that shows, verifies and unbinds the account's third-party accounts.
 */
public interface IThirdBindView extends BaseView {
}
