package com.nd.overseas.mvp.view.iview;

/**
 * A web page of the account server that binds something to the account.
 */
public interface WebBindView extends BaseView {
}
