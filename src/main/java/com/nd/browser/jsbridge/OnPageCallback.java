package com.nd.browser.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * Page events that the bridge WebView's clients hand to the screen that hosts it.
 */
public interface OnPageCallback {
    void onPageFinish();

    void onPageStarted();

    void onShowCustomView(View view);

    void onHideCustomView();

    void finish();

    void onFileSelect(Context context, ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg,
                      String[] acceptTypes);
}
