package com.nd.browser.def;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.browser.jsbridge.IBridgeWebView;
import com.nd.browser.jsbridge.Message;
import com.nd.browser.jsbridge.OnPageCallback;
import com.nd.browser.jsbridge.WebViewHandle;
import com.nd.tool.share.utils.FileUtils;

import java.util.List;

/**
 * Catches the bridge's yy:// URLs, puts the bridge script into each finished page, sends the
 * answers that waited for it, and tells the page callback when a page starts and finishes.
 */
public class BridgeWebViewClient extends WebViewClient {
    private static final String BRIDGE_JS = "WebViewJavascriptBridge.js";
    private IBridgeWebView webView;
    private String pageUrl;

    public BridgeWebViewClient(IBridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * From API 24 the WebResourceRequest overload of WebViewClient calls this one.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(WebViewHandle.RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith(WebViewHandle.SCHEME)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageUrl = url;
        OnPageCallback onPageCallback = webView.getOnPageCallback();
        if (onPageCallback != null) {
            onPageCallback.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageUrl = url;
        String js = FileUtils.readAssets(view.getContext(), BRIDGE_JS);
        if (js != null) {
            webView.loadUrl("javascript:" + js);
        }
        List<Message> startupMessage = webView.getStartupMessage();
        if (startupMessage != null) {
            webView.setStartupMessage(null);
            for (Message m : startupMessage) {
                webView.dispatchMessage(m);
            }
        }
        OnPageCallback onPageCallback = webView.getOnPageCallback();
        if (onPageCallback != null) {
            onPageCallback.onPageFinish();
        }
    }

    /**
     * The address of the page the WebView shows or is loading, as its last start or finish
     * named it.
     */
    public String getPageUrl() {
        return pageUrl;
    }
}
