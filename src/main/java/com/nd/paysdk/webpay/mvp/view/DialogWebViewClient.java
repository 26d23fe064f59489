/*
 * Page client shared by both WebViews in WebDialog. It sends non-http links to other apps and
 * opens Play Store detail links in the store app. It lets the presenter's launchAlipay claim any
 * remaining URL. When a page starts, it rewrites the URL through handleReturnUrl and shows the
 * spinner, which DialogChromeClient hides at full progress. Load and SSL errors go to the dialog's
 * error panel.
 */
package com.nd.paysdk.webpay.mvp.view;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.paysdk.log.Logger;

import java.util.List;

final class DialogWebViewClient extends WebViewClient {
    final WebDialog dialog;

    DialogWebViewClient(WebDialog webDialog) {
        this.dialog = webDialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (!TextUtils.isEmpty(url) && !(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                if (url.toLowerCase().startsWith("intent://")) {
                    String[] routers = url.split(";");
                    for (String router : routers) {
                        if (router.startsWith("scheme=")) {
                            String scheme = router.replace("scheme=", "");
                            url = url.replace("intent://", scheme + "://");
                            break;
                        }
                    }
                    intent.setData(Uri.parse(url));
                    // The package is pinned only when an installed activity from it can handle the
                    // intent; otherwise the intent stays open and the system picks a handler.
                    for (String router : routers) {
                        if (router.startsWith("package=")) {
                            String packageName = router.replace("package=", "");
                            ComponentName component = getComponentName(intent, packageName);
                            if (component != null) {
                                intent.setPackage(packageName);
                                intent.setComponent(component);
                            }
                            break;
                        }
                    }
                } else {
                    intent.setData(Uri.parse(url));
                }
                dialog.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("payWebDialog", "shouldOverrideUrlLoading return true;url=" + url);
            return true;
        }

        Logger.d("shouldOverrideUrlLoading:" + url);
        if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://play.google.com/store/apps/details")) {
            try {
                String queryId = Uri.parse(url).getQueryParameter("id");
                Log.d("payWebDialog", "open app:" + queryId);
                if (!TextUtils.isEmpty(queryId)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setData(Uri.parse("market://details?id=" + queryId));
                    ComponentName componentName = getComponentName(intent, "com.android.vending");
                    if (componentName != null) {
                        intent.setComponent(componentName);
                        dialog.getContext().startActivity(intent);
                    }
                    Log.d("payWebDialog", "shouldOverrideUrlLoading return true;url=" + url);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Remaining URLs load in the WebView unless launchAlipay claims them.
        if (dialog.presenter.launchAlipay(url)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first activity of packageName that can handle the intent, or null when none
     * matches or the lookup throws.
     */
    private ComponentName getComponentName(Intent intent, String packageName) {
        Log.d("payWebDialog", "getComopnentName:" + packageName);
        try {
            PackageManager packageManager = dialog.getContext().getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : activities) {
                String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
                if (packageName.equals(pkg)) {
                    ComponentName componentName = new ComponentName(pkg, resolveInfo.activityInfo.name);
                    Log.d("payWebDialog", "componentName:" + componentName);
                    return componentName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Shows the failure in the dialog's error panel, whose reload button retries the visible
        // WebView.
        dialog.showError(errorCode, description);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // The error panel is shown first, then an alert explains the certificate problem; both
        // buttons cancel the request, and if the alert cannot be built the request is cancelled
        // directly, so the page does not load in any path.
        dialog.showError(sslError.getPrimaryError(), "sll error:\ncertificate:" + sslError.getCertificate() + " on URL: " + sslError.getUrl());
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle("SSL Certificate Error");
            String message = "SSL Certificate error. The page cannot be loaded securely.";
            // Unlisted primary errors keep the generic message.
            switch (sslError.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid. The page cannot be loaded securely.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired. The page cannot be loaded securely.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch. The page cannot be loaded securely.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted. The page cannot be loaded securely.";
                    break;
                default:
                    break;
            }
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new CancelClickListener(this, handler));
            builder.setNegativeButton("Cancel", new CancelClickListener(this, handler));
            builder.create().show();
        } catch (Exception e) {
            handler.cancel();
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.d("payWebDialog", "onPageStarted:" + url);
        String newUrl = dialog.presenter.handleReturnUrl(url);
        // newUrl must not be null because equals is called on it; a rewritten URL stops the
        // current load and loads the new one, which fires onPageStarted again for it.
        if (newUrl.equals(url)) {
            super.onPageStarted(webView, url, favicon);
        } else {
            webView.stopLoading();
            webView.loadUrl(newUrl);
        }

        // Runs for every start, including the rewritten one.
        dialog.showLoading();
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Logger.d("dontResend:" + dontResend.obj);
        Logger.d("resend:" + resend.obj);
        // Form resubmission is always answered by not resending the POST data.
        dontResend.sendToTarget();
    }

}
