package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.r.Res;

/**
 * A page of the account server in a WebView, opened with its access token, which goes to the
 * server as the cookie AccessToken. The page ends by going to about:blank?Do=...&result=JSON, which
 * the screen takes instead of loading.
 */
abstract class WebDialog extends BaseDialog {

    private final String url;
    private final String token;
    protected WebView webView;

    WebDialog(Activity activity, String url, String token) {
        super(activity);
        this.url = url;
        this.token = token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_web);
        webView = findViewById(Res.id.nd_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(createWebViewClient());
        findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (!TextUtils.isEmpty(token)) {
            CookieManager.getInstance().setCookie(url, "AccessToken=" + token);
        }
        webView.loadUrl(url);
    }

    /**
     * By default the page's links load in the page.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewClient();
    }
}
