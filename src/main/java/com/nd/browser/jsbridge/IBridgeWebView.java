package com.nd.browser.jsbridge;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * A WebView with the JS bridge, whatever engine draws it.
 */
public interface IBridgeWebView {
    void init();

    List<Message> getStartupMessage();

    void setStartupMessage(List<Message> startupMessage);

    void setDefaultHandler(BridgeHandler defaultHandler);

    void handlerReturnData(String url);

    void flushMessageQueue();

    void dispatchMessage(Message m);

    void registerHandler(String handlerName, BridgeHandler handler);

    OnPageCallback getOnPageCallback();

    /**
     * The address of the page shown, not of the javascript: calls loaded into it; null before
     * the first page starts.
     */
    String getPageUrl();

    void synCookies(Context context, String url, Map<String, String> cookies);

    void cleanWebClient();

    void onCustomViewHidden();

    View getWebView();

    void loadUrl(String url);

    void onResume();

    void onPause();

    void resumeTimers();

    void pauseTimers();

    void stopLoading();

    void destroy();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    void reload();
}
