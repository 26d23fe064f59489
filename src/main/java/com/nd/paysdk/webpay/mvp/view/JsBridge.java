/*
 * Object exposed to page JavaScript as 'ndpaysdk' by WebDialog.configureWebView. JavaScript calls
 * arrive on a WebView background thread, so each method posts its work through
 * ThreadUtils.runOnUiThread inside a runnable holding this bridge. notifyPayResult passes the raw
 * JSON string along unparsed.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nd.paysdk.utils.ThreadUtils;

final class JsBridge {
    final WebDialog dialog;

    JsBridge(WebDialog dialog) {
        this.dialog = dialog;
    }

    @JavascriptInterface
    public final void closeDialog() {
        ThreadUtils.runOnUiThread(new DelegatingRunnableA(this));
    }

    @JavascriptInterface
    public final void showLoading() {
        Log.d("payWebDialog", "showLoading()");
        ThreadUtils.runOnUiThread(new DelegatingRunnableB(this));
    }

    @JavascriptInterface
    public final void hideLoading() {
        Log.d("payWebDialog", "hideLoading()");
        ThreadUtils.runOnUiThread(new DelegatingRunnableC(this));
    }

    @JavascriptInterface
    public final void notifyPayResult(String payResultJson) {
        Log.d("payWebDialog", "notifyPayResult(" + payResultJson + ")");
        ThreadUtils.runOnUiThread(new PayResultRunnable(this, payResultJson));
    }
}
