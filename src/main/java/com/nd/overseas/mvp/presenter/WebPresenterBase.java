package com.nd.overseas.mvp.presenter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.mvp.view.iview.WebBindView;

/**
 * The presenter of a web page of the account server; it may take over the page's links.
 */
public abstract class WebPresenterBase {

    protected WebBindView mView;

    public WebPresenterBase(WebBindView view) {
        this.mView = view;
    }

    /**
     * true: the presenter took the url, and the page does not load it.
     */
    protected abstract boolean interceptUrl(WebView view, String url);

    /**
     * The client the screen's WebView uses, so that its links reach interceptUrl.
     */
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return interceptUrl(view, url);
            }
        };
    }
}
