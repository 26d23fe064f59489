package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.webkit.WebViewClient;

import com.nd.overseas.mvp.presenter.BindEmailPwdProtectPresenter;
import com.nd.overseas.mvp.view.iview.WebBindView;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * A page of the account server that binds something to the account: the e-mail and password
 * protection, the game's web pages. The page's result (about:blank?Do=bind) reaches the callback
 * as 0; closing the page first gives -12.
 */
public class WebBindDialog extends WebDialog implements WebBindView {

    private final NdCallbackListener<String> callback;

    public WebBindDialog(Activity activity, String url, String token, NdCallbackListener<String> callback) {
        super(activity, url, token);
        this.callback = callback;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new BindEmailPwdProtectPresenter(this, callback).createWebViewClient();
    }

    @Override
    public void onBackPressed() {
        closeDialog();
        callback.callback(-12, null);
    }
}
