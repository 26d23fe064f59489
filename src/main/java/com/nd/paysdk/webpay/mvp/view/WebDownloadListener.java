/*
 * WebView download listener that routes base64 image data URLs to the save-image flow and hands
 * every other URL to an ACTION_VIEW intent.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.DownloadListener;

import com.nd.paysdk.utils.ThreadUtils;

final class WebDownloadListener implements DownloadListener {
    final WebDialog dialog;

    WebDownloadListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Log.d("payWebDialog", "onDownloadStart->mimetype=" + mimetype + ",url=" + url);
            // A URL qualifies only if it starts with data:image/ and contains base64 after
            // position 0. For example, data:image/png;base64,… is saved, while an https link opens
            // externally; an empty URL also goes to the intent.
            if (TextUtils.isEmpty(url) || !url.startsWith("data:image/") || url.indexOf("base64") <= 0) {
                this.dialog.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                return;
            }
            ThreadUtils.runOnUiThread(new SaveImageRunnable(this, url));
        } catch (Exception e) {
            // Failures such as no activity handling the intent are only printed, so the WebView
            // keeps running.
            e.printStackTrace();
        }
    }
}
