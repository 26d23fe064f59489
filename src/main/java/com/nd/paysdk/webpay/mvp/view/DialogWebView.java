/*
 * WebView whose measured height never drops below the first positive height it was offered, which
 * it stores in WebDialog.webViewHeight so the page keeps that size when the parent later offers
 * less.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

final class DialogWebView extends WebView {
    final WebDialog dialog;

    DialogWebView(WebDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (dialog.webViewHeight == 0 && realHeight > 0) {
            dialog.webViewHeight = realHeight;
        }
        Log.d("payDialog", "mWebViewHeight=" + dialog.webViewHeight + ",height=" + realHeight);
        // Example: a first pass of 1800 stores 1800; a later pass of 1000 still measures 1800,
        // while 2000 measures 2000 without changing the stored value.
        int viewHeight = dialog.webViewHeight > realHeight ? dialog.webViewHeight : realHeight;
        setMeasuredDimension(realWidth, viewHeight);
    }
}
