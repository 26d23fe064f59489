/*
 * Empty marker interface that presenter interfaces such as IBrowserPresenter extend.
 */
package com.nd.browser.mvp.presenter.ipresenter;

public interface IBasePresenter {

}
