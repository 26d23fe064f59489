/*
 * Chrome client shared by both WebViews of WebDialog. It hides the loading spinner at full
 * progress, handles a window closing by switching back to the main WebView or by finishing the
 * payment, and answers window.open requests with a fresh WebView.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class DialogChromeClient extends WebChromeClient {
    final WebDialog dialog;

    DialogChromeClient(WebDialog webDialog) {
        this.dialog = webDialog;
    }

    @Override
    public final void onProgressChanged(WebView webview, int newProgress) {
        if (newProgress == 100) {
            // Only at 100 percent; DialogWebViewClient shows the spinner at each page start, so it
            // covers every navigation.
            dialog.hideLoading();
        }
    }

    @Override
    public final void onCloseWindow(WebView window) {
        Log.d("payWebDialog", "onCloseWindow->window=" + window);
        // Closing the secondary view returns to the main one; closing any other window ends the
        // dialog and reports the current pay result.
        if (window == dialog.moreWebView) {
            dialog.moreWebView.setVisibility(View.GONE);
            dialog.webView.setVisibility(View.VISIBLE);
        } else {
            super.onCloseWindow(window);
            dialog.finishPay();
        }
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        try {
            Log.d("payWebDialog", "onCreateWindow->view=" + view + ",msg=" + resultMsg.obj);
            // The new WebView goes back through the transport message and is not added to any
            // layout here; it reuses this client, so nested popups behave the same way.
            WebView newWebView = new WebView(view.getContext());
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.setWebChromeClient(this);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        // Returns true even if setup threw, so WebView treats the request as taken.
        return true;
    }

}
